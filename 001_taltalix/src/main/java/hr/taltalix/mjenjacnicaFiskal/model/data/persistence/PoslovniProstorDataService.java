/*
 * Declares reading and saving a PoslovniProstor, a boolean check, and a Mjenjacnica lookup; only
 * getMjenjacnica declares the checked SQLException.
 */
package hr.taltalix.mjenjacnicaFiskal.model.data.persistence;

import hr.taltalix.mjenjacnicaFiskal.model.data.Mjenjacnica;
import hr.taltalix.mjenjacnicaFiskal.model.data.PoslovniProstor;

import java.sql.SQLException;

public interface PoslovniProstorDataService {

	public PoslovniProstor find();

	public void save(PoslovniProstor poslovniProstor);

	public boolean postojeRacuniZaPoslovniProstor();

	public Mjenjacnica getMjenjacnica() throws SQLException;

}
