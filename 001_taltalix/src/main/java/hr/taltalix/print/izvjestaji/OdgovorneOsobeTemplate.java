/*
 * Supplies a Jasper template with three header parameters and a list of OdgovornaOsoba beans as
 * its rows. The constructor only stores references, so changes made to the list before a fill show
 * up in the report.
 */
package hr.taltalix.print.izvjestaji;

import hr.taltalix.mjenjacnicaFiskal.model.data.OdgovornaOsoba;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class OdgovorneOsobeTemplate implements IzvjestajData {
	private String poslovniProstor;
	private List<OdgovornaOsoba> odgovorneOsobeData;
	private String naplatniUredjaj;
	private Date stampano;

	public OdgovorneOsobeTemplate(String poslovniProstor, List<OdgovornaOsoba> odgovorneOsobeData, String naplatniUredjaj, Date stampano) {
		this.poslovniProstor = poslovniProstor;
		this.odgovorneOsobeData = odgovorneOsobeData;
		this.naplatniUredjaj = naplatniUredjaj;
		this.stampano = stampano;
	}

	@Override
	public Map<String, Object> getParameters() {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("idMje", poslovniProstor);
		parameters.put("idNapl", naplatniUredjaj);
		parameters.put("Stampano", stampano);
		return parameters;
	}

	@Override
	public JRDataSource getData() {
		return new JRBeanCollectionDataSource(odgovorneOsobeData);
	}
}
