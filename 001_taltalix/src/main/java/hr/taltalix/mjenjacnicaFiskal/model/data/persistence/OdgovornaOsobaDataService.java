/*
 * Declares storage operations for OdgovornaOsoba objects: listing all, a filtered listing, lookup
 * by string id, and saving.
 */
package hr.taltalix.mjenjacnicaFiskal.model.data.persistence;

import hr.taltalix.mjenjacnicaFiskal.model.data.OdgovornaOsoba;

import java.util.List;

public interface OdgovornaOsobaDataService {

	List<OdgovornaOsoba> findAll();

	List<OdgovornaOsoba> findAllAktivne();

	OdgovornaOsoba findById(String id);

	void save(OdgovornaOsoba odgovornaOsoba);

}
