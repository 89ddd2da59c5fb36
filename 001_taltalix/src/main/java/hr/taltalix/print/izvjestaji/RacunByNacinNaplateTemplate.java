/*
 * Holds the parameters and rows for a Jasper template that lists KonobarNaplataData beans. The
 * constructor stores the values and then works out the lowest and highest receipt numbers from the
 * rows. Those two numbers are passed to the template as strings next to the date range, header,
 * title and device identifiers.
 */
package hr.taltalix.print.izvjestaji;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class RacunByNacinNaplateTemplate implements IzvjestajData {
	private String datumOd;
	private String datumDo;
	private String naplatniUredjaj;
	private Date stampano;
	/**
	 * Stays empty when the list has no rows, because postaviBrojeveRacuna then changes nothing.
	 */
	private String pocetniRc = "";
	private String zavrsniRc = "";

	private List<KonobarNaplataData> konobarNaplataDataList;
	private String header;
	private String title;
	private String poslovniProstor;

	/**
	 * The list must not be null, since postaviBrojeveRacuna calls size() on it during
	 * construction.
	 */
	public RacunByNacinNaplateTemplate(String datumOd, String datumDo, String naplatniUredjaj, Date stampano, List<KonobarNaplataData> konobarNaplataDataList, String header, String title, String poslovniProstor) {
		this.datumOd = datumOd;
		this.datumDo = datumDo;
		this.naplatniUredjaj = naplatniUredjaj;
		this.stampano = stampano;
		this.konobarNaplataDataList = konobarNaplataDataList;
		this.header = header;
		this.title = title;
		this.poslovniProstor = poslovniProstor;
		postaviBrojeveRacuna();
	}

	@Override
	public Map<String, Object> getParameters() {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("RacunHeader", header);
		parameters.put("title", title);
		parameters.put("DatumOd", datumOd);
		parameters.put("DatumDo", datumDo);
		parameters.put("idMje", poslovniProstor);
		parameters.put("idNapl", naplatniUredjaj);
		parameters.put("Stampano", stampano);
		parameters.put("PocetniRacun", pocetniRc);
		parameters.put("ZavrsniRacun", zavrsniRc);
		return parameters;
	}

	@Override
	public JRDataSource getData() {
		return new JRBeanCollectionDataSource(konobarNaplataDataList);
	}

	/**
	 * Copies the receipt numbers into a separate list and sorts it, leaving the row order
	 * untouched. For receipts 17, 5 and 12 the sorted copy is 5, 12, 17, so pocetniRc becomes "5"
	 * and zavrsniRc becomes "17". With a single row both hold the same number.
	 */
	private void postaviBrojeveRacuna() {
		if (konobarNaplataDataList.size() > 0) {
			ArrayList<Integer> brojeviRacuna = new ArrayList<Integer>();
			for (KonobarNaplataData konobarNaplataData : konobarNaplataDataList) {
				// getRacun must not return null, because sorting or toString would then throw.
				brojeviRacuna.add(konobarNaplataData.getRacun());
			}
			Collections.sort(brojeviRacuna);
			pocetniRc = brojeviRacuna.get(0).toString();
			zavrsniRc = brojeviRacuna.get(brojeviRacuna.size() - 1).toString();
		}
	}
}
