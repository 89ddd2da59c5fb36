/*
 * Builds the full RacunZahtjev variant. It has the same Zaglavlje, Racun and BrRac layout as the
 * simple request, plus an IznosNePodlOpor amount and a ParagonBrRac element that is not optional.
 * createNewFiskalniRacun first checks the Kasa markers and then fills the receipt number. It
 * writes the two extra amounts only when they are positive, and then sets the total, payment code,
 * operator and delivery flag. Message id, both timestamps and the paragon number are left
 * untouched, so a caller must set them through the setters before serialization. The helper
 * methods report whether the optional amounts and the paragon number were filled.
 */
package hr.taltalix.fiskalizacija;

import java.math.BigDecimal;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "RacunZahtjev")
@Namespace(reference = "http://www.apis-it.hr/fin/2012/types/f73", prefix = "tns")
@NamespaceList({
        @Namespace(reference = "http://www.apis-it.hr/fin/2012/types/f73", prefix="tns"),
        @Namespace(reference = "http://www.w3.org/2001/XMLSchema-instance", prefix="xsi")
})

public class IIIFiskalniRacunFullVerzija {

    @Path("tns:Zaglavlje") @Element(name = "tns:IdPoruke")
	private String idPoruke;

    @Path("tns:Zaglavlje") @Element(name = "tns:DatumVrijeme")
	private String datumVrijeme;

	
	//"Racun"

    @Path("tns:Racun") @Element(name = "tns:Oib")
	private String oib;

    @Path("tns:Racun") @Element(name = "tns:USustPdv")
	private Boolean uSustavuPdv;

    @Path("tns:Racun") @Element(name = "tns:DatVrijeme")
	private String datumVrijemeRacuna;

    @Path("tns:Racun") @Element(name = "tns:OznSlijed")
	private String oznakaSlijednostiBrojaRacuna="N";

    @Path("tns:Racun/tns:BrRac") @Element(name = "tns:BrOznRac")
	private Integer brojcanaOznakaRacuna;
	
    @Path("tns:Racun/tns:BrRac") @Element(name = "tns:OznPosPr")
	private String oznakaPoslovnogProstora;

    @Path("tns:Racun/tns:BrRac") @Element(name = "tns:OznNapUr")
	private String oznakaNaplatnogUredjaja;
	
    // An empty string means the amount was not supplied, and hasNoIznosOslobodjenaPdv tests
    // exactly this value.
    @Path("tns:Racun") @Element(name = "tns:IznosOslobPdv")
	private String iznosOslobodjenaPdv = "";

    // Follows the same convention and stays "" unless the factory receives a positive amount.
    @Path("tns:Racun") @Element(name = "tns:IznosNePodlOpor")
	private String IznosNePodlOpor = "";
	
	//"Ukupni iznos računa na dvije decimale"
    @Path("tns:Racun") @Element(name = "tns:IznosUkupno")
	private String iznosUkupno;
	
    @Path("tns:Racun") @Element(name = "tns:NacinPlac")
	private String nacinPlacanjaSifra;
	
    @Path("tns:Racun") @Element(name = "tns:OibOper")
	private String oibOperatera;

    // Stays false unless the factory copies the Racun's flag.
    @Path("tns:Racun") @Element(name = "tns:NakDost")
	private Boolean oznakaNaknadneDostave = false;
	
	//"PARAGON broj racuna"
    @Path("tns:Racun") @Element(name = "tns:ParagonBrRac")
	private String paragonRacun = "";

	
	public static IIIFiskalniRacunFullVerzija createNewFiskalniRacun(Racun r, Kasa k, 
																	 BigDecimal porezNePodlijeze, BigDecimal porezOslobodjeno, String vrstaNaplateSifra) {
		IIIFiskalniRacunFullVerzija fiskalniRacun = new IIIFiskalniRacunFullVerzija();

		//“oib” je porezni broj obveznika
		fiskalniRacun.setOib(k.getOibObveznika());
		
		// Taken as given from Kasa; unlike the two markers checked below, a null here is not
		// rejected.
		fiskalniRacun.setuSustavuPdv(k.getUSustavuPdv());

		// The sequence marker is P here, whereas the simple request uses N.
		fiskalniRacun.setOznakaSlijednostiBrojaRacuna("P");
		
		// Both markers are checked before any receipt-number field is set, so a Kasa with a null
		// marker ends the build with IIIFiskalException and no instance is returned.
		if(null == k.getOznakaPoslovnogProstora())throw new IIIFiskalException("Oznaka poslovnog prostora ne smije biti null!");
		if(null == k.getOznakaNaplatnogUredjaja())throw new IIIFiskalException("Oznaka naplatnog ure\u0111aja ne smije biti null!");
		fiskalniRacun.setBrojcanaOznakaRacuna(r.getRedniBrojRacuna());
		fiskalniRacun.setOznakaPoslovnogProstora(k.getOznakaPoslovnogProstora());
		fiskalniRacun.setOznakaNaplatnogUredjaja(k.getOznakaNaplatnogUredjaja());
		
		//iznosi se salju samo ako su veci od nule
		if((null != porezNePodlijeze) && porezNePodlijeze.compareTo(BigDecimal.ZERO) == 1)
			fiskalniRacun.setIznosNePodlOpor(porezNePodlijeze.setScale(2).toString());
		
		// compareTo(...) == 1 means strictly positive, so a null, zero or negative value leaves ""
		// in place, while 3.5 is written as "3.50". setScale(2) throws ArithmeticException for
		// more than two significant decimals. The non-taxable amount above follows the same rule.
		if((null != porezOslobodjeno) && porezOslobodjeno.compareTo(BigDecimal.ZERO) == 1)
			fiskalniRacun.setIznosOslobodjenaPdv(porezOslobodjeno.setScale(2).toString());
		
		//"iznos ukupno na dvije decimale"
		fiskalniRacun.setIznosUkupno(r.getTotal().setScale(2).toString());
		
		//"nacin placanja racuna"
		fiskalniRacun.setNacinPlacanjaSifra(vrstaNaplateSifra);
		
		//"“oibOper” je porezni broj radnika koji je izdao racun"
		fiskalniRacun.setOibOperatera(r.getKonobarOib());
		
		fiskalniRacun.setOznakaNaknadneDostave(r.isNaknadnaDostavaFiskRacuna());
		
		return fiskalniRacun;
	}
	

	//
	//SETTERI I GETTERI!
	//
	
	public String getIdPoruke() {
		return idPoruke;
	}

	public void setIdPoruke(String idPoruke) {
		this.idPoruke = idPoruke;
	}

	public String getDatumVrijeme() {
		return datumVrijeme;
	}

	public void setDatumVrijemeObradeZahtjeva(String datumVrijeme) {
		this.datumVrijeme = datumVrijeme;
	}

	public String getOib() {
		return oib;
	}

	public void setOib(String oib) {
		this.oib = oib;
	}

	public Boolean getuSustavuPdv() {
		return uSustavuPdv;
	}

	public void setuSustavuPdv(Boolean uSustavuPdv) {
		this.uSustavuPdv = uSustavuPdv;
	}

	public String getDatumVrijemeRacuna() {
		return datumVrijemeRacuna;
	}

	public void setDatumVrijemeRacuna(String datumVrijemeRacuna) {
		this.datumVrijemeRacuna = datumVrijemeRacuna;
	}

	public String getOznakaSlijednostiBrojaRacuna() {
		return oznakaSlijednostiBrojaRacuna;
	}

	public void setOznakaSlijednostiBrojaRacuna(String oznakaSlijednostiBrojaRacuna) {
		this.oznakaSlijednostiBrojaRacuna = oznakaSlijednostiBrojaRacuna;
	}

	public Integer getBrojcanaOznakaRacuna() {
		return brojcanaOznakaRacuna;
	}

	public void setBrojcanaOznakaRacuna(Integer brojcanaOznakaRacuna) {
		this.brojcanaOznakaRacuna = brojcanaOznakaRacuna;
	}

	public String getOznakaPoslovnogProstora() {
		return oznakaPoslovnogProstora;
	}

	public void setOznakaPoslovnogProstora(String oznakaPoslovnogProstora) {
		this.oznakaPoslovnogProstora = oznakaPoslovnogProstora;
	}

	public String getOznakaNaplatnogUredjaja() {
		return oznakaNaplatnogUredjaja;
	}

	public void setOznakaNaplatnogUredjaja(String oznakaNaplatnogUredjaja) {
		this.oznakaNaplatnogUredjaja = oznakaNaplatnogUredjaja;
	}

	public String getIznosOslobodjenaPdv() {
		return iznosOslobodjenaPdv;
	}

	public void setIznosOslobodjenaPdv(String iznosOslobodjenaPdv) {
		this.iznosOslobodjenaPdv = iznosOslobodjenaPdv;
	}

	public String getIznosNePodlOpor() {
		return IznosNePodlOpor;
	}

	public void setIznosNePodlOpor(String iznosNePodlOpor) {
		IznosNePodlOpor = iznosNePodlOpor;
	}

	public String getIznosUkupno() {
		return iznosUkupno;
	}

	public void setIznosUkupno(String iznosUkupno) {
		this.iznosUkupno = iznosUkupno;
	}

	public String getNacinPlacanjaSifra() {
		return nacinPlacanjaSifra;
	}

	public void setNacinPlacanjaSifra(String nacinPlacanjaSifra) {
		this.nacinPlacanjaSifra = nacinPlacanjaSifra;
	}

	public String getOibOperatera() {
		return oibOperatera;
	}

	public void setOibOperatera(String oibOperatera) {
		this.oibOperatera = oibOperatera;
	}

	public Boolean getOznakaNaknadneDostave() {
		return oznakaNaknadneDostave;
	}

	public void setOznakaNaknadneDostave(Boolean oznakaNaknadneDostave) {
		this.oznakaNaknadneDostave = oznakaNaknadneDostave;
	}

	public String getParagonRacun() {
		return paragonRacun;
	}

	public void setParagonRacun(String paragonRacun) {
		this.paragonRacun = paragonRacun;
	}

	
	
	//
	//HELPERI
	//
	
	
	public boolean hasNoIznosOslobodjenaPdv() {
		// True only for the exact empty default, that is, when neither the factory nor a setter
		// stored an exempt amount.
		return "".equals(iznosOslobodjenaPdv);
	}

	
	public boolean hasNoIznosNePodlOpor() {
		// True while the non-taxable amount still holds the "" default.
		return "".equals(IznosNePodlOpor);
	}
	
	public boolean isParagon() {
		// The factory never touches paragonRacun, so this returns false until setParagonRacun
		// stores a non-empty number.
		return paragonRacun.length() != 0;
	}

}
