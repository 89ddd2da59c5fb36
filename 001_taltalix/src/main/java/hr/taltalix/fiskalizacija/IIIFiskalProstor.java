/*
 * Maps a business premises registration request onto XML for Simple XML. The root element is
 * PoslovniProstorZahtjev in the tns namespace. @Path nests each field under Zaglavlje,
 * PoslovniProstor, or PoslovniProstor/AdresniPodatak/Adresa. Instances are built from a
 * FiskalniProstor by the static factory, which stamps the current time, and are then serialized
 * for sending.
 */
package hr.taltalix.fiskalizacija;

import hr.taltalix.common.utilities.DateUtilities;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "PoslovniProstorZahtjev")
@Namespace(prefix = "tns", reference = "http://www.apis-it.hr/fin/2012/types/f73")
public class IIIFiskalProstor {

	/**
	 * Day.month.year, a literal T, then 24-hour time with seconds; the quotes keep the T from
	 * being read as a pattern letter.
	 */
	static final String DATE_TIME = "dd.MM.yyyy'T'HH:mm:ss";

	/**
	 * Header timestamp; the factory fills it from the current time rather than from the source
	 * object.
	 */
	@Path("tns:Zaglavlje")
	@Element(name = "tns:DatumVrijeme")
	private String datumVrijeme;

	@Path("tns:PoslovniProstor")
    @Element(name = "tns:Oib")
	private String oib;
	
	@Path("tns:PoslovniProstor")
	@Element(name = "tns:OznPoslProstora")
	private String oznakaPoslovnogProstora;
	
	
	/**
	 * All fields sharing this path are written inside one shared Adresa element.
	 */
	@Path("tns:PoslovniProstor/tns:AdresniPodatak/tns:Adresa")
	@Element(name = "tns:Ulica")
	private String ulica;
	
	/**
	 * Declared not required, so Simple XML leaves the element out when the value is null; the same
	 * holds for KucniBrojDodatak and OznakaZatvaranja.
	 */
	@Path("tns:PoslovniProstor/tns:AdresniPodatak/tns:Adresa")
	@Element(name = "tns:KucniBroj", required = false) 
	private String kucniBroj;
	
	
	@Path("tns:PoslovniProstor/tns:AdresniPodatak/tns:Adresa")
	@Element(name = "tns:KucniBrojDodatak", required = false) 
	private String kucniBrojDodatak;
	
	
	
	@Path("tns:PoslovniProstor/tns:AdresniPodatak/tns:Adresa")
	@Element(name = "tns:BrojPoste")
	private String brojPoste;
	
	@Path("tns:PoslovniProstor/tns:AdresniPodatak/tns:Adresa")
	@Element(name = "tns:Naselje")
	private String naselje;

	
	@Path("tns:PoslovniProstor")
	@Element(name = "tns:RadnoVrijeme")
	private String radnoVrijeme;
	
	@Path("tns:PoslovniProstor")
	@Element(name = "tns:DatumPocetkaPrimjene")
	private String datumPocetkaPrimjene;
	
	
	@Path("tns:PoslovniProstor")
	@Element(name = "tns:OznakaZatvaranja", required = false)
	private String oznakaZatvaranja;
	

	/**
	 * Not taken from the source object; the factory always fills it with a fixed value.
	 */
	@Path("tns:PoslovniProstor")
	@Element(name = "tns:SpecNamj")
	private String specNamj;
	
	 
	
	/**
	 * Copies the premises data field by field from the source, adds the current timestamp in
	 * DATE_TIME format, and sets SpecNamj to a fixed value. Optional fields stay null if the
	 * source has them null.
	 */
	public static IIIFiskalProstor createIIIFiskalProstor(FiskalniProstor fiskalniProstor) {
		IIIFiskalProstor fiskalProstor = new IIIFiskalProstor();
		fiskalProstor.setDatumVrijeme(DateUtilities.getFormatted(new Date(), DATE_TIME));
		fiskalProstor.setOib(fiskalniProstor.getOib());
		fiskalProstor.setOznakaPoslovnogProstora(fiskalniProstor.getOznakaPoslovnogProstora());
		fiskalProstor.setUlica(fiskalniProstor.getUlica());
		fiskalProstor.setKucniBroj(fiskalniProstor.getKucniBroj());
		fiskalProstor.setKucniBrojDodatak(fiskalniProstor.getKucniBrojDodatak());
		fiskalProstor.setBrojPoste(fiskalniProstor.getBrojPoste());
		fiskalProstor.setNaselje(fiskalniProstor.getNaselje());
		fiskalProstor.setRadnoVrijeme(fiskalniProstor.getRadnoVrijeme());
		fiskalProstor.setDatumPocetkaPrimjene(fiskalniProstor.getDatumPocetkaPrimjene());
		fiskalProstor.setSpecNamj("00000000000");
		
		// Copied as is; when null, the closing mark is left out of the XML.
		fiskalProstor.setOznakaZatvaranja(fiskalniProstor.getOznakaZatvaranja());
		return fiskalProstor;
	}


	public String getKucniBrojDodatak() {
		return kucniBrojDodatak;
	}


	public void setKucniBrojDodatak(String kucniBrojDodatak) {
		this.kucniBrojDodatak = kucniBrojDodatak;
	}


	public String getOznakaZatvaranja() {
		return oznakaZatvaranja;
	}


	public void setOznakaZatvaranja(String oznakaZatvaranja) {
		this.oznakaZatvaranja = oznakaZatvaranja;
	}


	public String getDatumVrijeme() {
		return datumVrijeme;
	}

	
	public void setDatumVrijeme(String datumVrijeme) {
		this.datumVrijeme = datumVrijeme;
	}

	public String getOib() {
		return oib;
	}

	public void setOib(String oib) {
		this.oib = oib;
	}

	public String getOznakaPoslovnogProstora() {
		return oznakaPoslovnogProstora;
	}

	public void setOznakaPoslovnogProstora(String oznakaPoslovnogProstora) {
		this.oznakaPoslovnogProstora = oznakaPoslovnogProstora;
	}

	public String getUlica() {
		return ulica;
	}

	public void setUlica(String ulica) {
		this.ulica = ulica;
	}
	
	


	public String getBrojPoste() {
		return brojPoste;
	}

	public void setBrojPoste(String brojPoste) {
		this.brojPoste = brojPoste;
	}

	public String getNaselje() {
		return naselje;
	}

	public void setNaselje(String naselje) {
		this.naselje = naselje;
	}

	public String getRadnoVrijeme() {
		return radnoVrijeme;
	}

	public void setRadnoVrijeme(String radnoVrijeme) {
		this.radnoVrijeme = radnoVrijeme;
	}

	public String getDatumPocetkaPrimjene() {
		return datumPocetkaPrimjene;
	}

	public void setDatumPocetkaPrimjene(String datumPocetkaPrimjene) {
		this.datumPocetkaPrimjene = datumPocetkaPrimjene;
	}

	public String getSpecNamj() {
		return specNamj;
	}

	public void setSpecNamj(String specNamj) {
		this.specNamj = specNamj;
	}
	
	

	public String getKucniBroj() {
		return kucniBroj;
	}


	public void setKucniBroj(String kucniBroj) {
		this.kucniBroj = kucniBroj;
	}

}
