/*
 * Holds one exchange-office receipt as a mutable bean with identification, amount, currency,
 * payment, fiscal and cancellation fields. Most members are plain getters and setters. The full
 * constructor fills identification, amounts, payment, cancellation and naziv. godina, oib,
 * zastitniKod, paragonBroj, jir, currency data, qrCode, odgovornaOsoba and mjenjacnica are only
 * set later through setters. getNacinPlacanjaOpisno, getOpis, getVrijeme and toString derive
 * display text from the stored fields.
 */
package hr.taltalix.mjenjacnicaFiskal.model.data;

import hr.taltalix.common.utilities.DateUtilities;

import java.math.BigDecimal;
import java.util.Date;

public class Racun {

	private String serijskiBroj;
	/**
	 * Starts as TRUE for the no-argument constructor. The full constructor overwrites it with its
	 * argument, even when that argument is null.
	 */
	private Boolean USustavuPdv = Boolean.TRUE;
	private Date datumVrijeme;
	private String redniBrojRacuna;
	private String oznakaPoslovnogProstora;
	private String oznakaNaplatnogUredjaja;
	private String godina;
	private BigDecimal netto;
	private BigDecimal provizija;
	private BigDecimal brutto;
	
	private BigDecimal iznosUValuti;
	private BigDecimal primjenjeniTecaj;
	private String valuta;
	
	private String oib;
	private Boolean naknadnaDostavaFiskRacuna;
	private String nacinPlacanja;
	private String zastitniKod;
	private String paragonBroj;
	private String jir;
	/**
	 * These fields and brIspisa have package access, so classes in this package can read and write
	 * them without the setters.
	 */
	String opis;
	OdgovornaOsoba odgovornaOsoba;
	BigDecimal postotakProvizije;
	Boolean storno;
	String stornoOpis;
	Date vrijemeStorna;
	/**
	 * poslano and brIspisa start at false and 0, and neither constructor touches them, so new
	 * objects never hold null here.
	 */
	Boolean poslano = false;
	Mjenjacnica mjenjacnica;
	
	/**
	 * Time-of-day pattern used by getVrijeme, e.g. 14:05:09.
	 */
	static final String TIME = "HH:mm:ss";
	
	private String naziv;
	
	Integer brIspisa = 0;
	private String qrCode;
	
	public Racun() {
		super();
	}
	
	/**
	 * sbBroj is stored as redniBrojRacuna, datumIVrijemeTransakcije as datumVrijeme, iznosUKunama
	 * as netto, bruttoIznos as brutto and iznosProvizije as provizija. Nothing checks that netto,
	 * provizija, brutto and postotakProvizije agree.
	 */
	public Racun(String serijskiBroj,
			Boolean USustavuPdv, String oznakaPoslovnogProstora,
			Boolean naknadnaDostavaFiskRacuna, String oznakaNaplatnogUredjaja,
			String sbBroj, Date datumIVrijemeTransakcije,
			String opis,
			BigDecimal iznosUKunama,
			BigDecimal bruttoIznos,
			BigDecimal postotakProvizije,
			BigDecimal iznosProvizije,
			String nacinPlacanja,
			Boolean storno,
			String stornoOpis,
			Date vrijemeStorna,
			String naziv) {
		
		super();
		
		this.serijskiBroj = serijskiBroj;
		this.USustavuPdv = USustavuPdv;
		this.datumVrijeme = datumIVrijemeTransakcije;
		this.redniBrojRacuna = sbBroj;
		this.oznakaPoslovnogProstora = oznakaPoslovnogProstora;
		this.oznakaNaplatnogUredjaja = oznakaNaplatnogUredjaja;
		
		this.opis = opis;
		this.netto = iznosUKunama;
		this.postotakProvizije = postotakProvizije;
		this.provizija = iznosProvizije;
		this.brutto = bruttoIznos;
		this.naziv = naziv;
		this.naknadnaDostavaFiskRacuna = naknadnaDostavaFiskRacuna;
		this.nacinPlacanja = nacinPlacanja;
		this.storno = storno;
		this.stornoOpis = stornoOpis;
		this.vrijemeStorna = vrijemeStorna;
		
	}
	
	/**
	 * Returns the same redniBrojRacuna value as getRedniBrojRacuna.
	 */
	public String getRedniBrojRacunaFiskal() {
		return redniBrojRacuna;
	}
	
	public void setMjenjacnica(Mjenjacnica mjenjacnica) {
		this.mjenjacnica = mjenjacnica;
	}
	public Mjenjacnica getMjenjacnica() {
		return mjenjacnica;
	}
	public Boolean getPoslano() {
		return poslano;
	}

	public void setPoslano(Boolean poslano) {
		this.poslano = poslano;
	}
	
	public String getGodina() {
		return godina;
	}

	public void setGodina(String godina) {
		this.godina = godina;
	}
	
	public String getSerijskiBroj() {
		return serijskiBroj;
	}

	public void setSerijskiBroj(String serijskiBroj) {
		this.serijskiBroj = serijskiBroj;
	}

	public Boolean getUSustavuPdv() {
		return USustavuPdv;
	}

	public void setUSustavuPdv(Boolean USustavuPdv) {
		this.USustavuPdv = USustavuPdv;
	}

	public Date getDatumVrijeme() {
		return datumVrijeme;
	}

	public void setDatumVrijeme(Date datumVrijeme) {
		this.datumVrijeme = datumVrijeme;
	}

	public String getRedniBrojRacuna() {
		return redniBrojRacuna;
	}

	public void setRedniBrojRacuna(String redniBrojRacuna) {
		this.redniBrojRacuna = redniBrojRacuna;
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

	public BigDecimal getNetto() {
		return netto;
	}

	public void setNetto(BigDecimal netto) {
		this.netto = netto;
	}

	public BigDecimal getProvizija() {
		return provizija;
	}

	public void setProvizija(BigDecimal provizija) {
		this.provizija = provizija;
	}

	public BigDecimal getBrutto() {
		return brutto;
	}

	public void setBrutto(BigDecimal brutto) {
		this.brutto = brutto;
	}

	public String getOib() {
		return oib;
	}

	public void setOib(String oib) {
		this.oib = oib;
	}

	public Boolean getNaknadnaDostavaFiskRacuna() {
		return naknadnaDostavaFiskRacuna;
	}

	public void setNaknadnaDostavaFiskRacuna(Boolean naknadnaDostavaFiskRacuna) {
		this.naknadnaDostavaFiskRacuna = naknadnaDostavaFiskRacuna;
	}

	
	public String getNacinPlacanja() {
		return nacinPlacanja;
	}

	/**
	 * Matches the payment code exactly and case-sensitively: G, K and C get their labels, and any
	 * other code, e.g. lowercase g, gives Ostalo. nacinPlacanja must be non-null because equals is
	 * called on it.
	 */
	public String getNacinPlacanjaOpisno() {
		if (nacinPlacanja.equals("G"))
			return "Gotovina";
		else if (nacinPlacanja.equals("K"))
			return "Kartica";
		else if (nacinPlacanja.equals("C"))
			return "Ček";
		else
			return "Ostalo";
		
	}
	public void setNacinPlacanja(String nacinPlacanja) {
		this.nacinPlacanja = nacinPlacanja;
	}

	public String getZastitniKod() {
		return zastitniKod;
	}

	public void setZastitniKod(String zastitniKod) {
		this.zastitniKod = zastitniKod;
	}
	
	
	public String getParagonBroj() {
		return paragonBroj;
	}

	public void setParagonBroj(String paragonBroj) {
		this.paragonBroj = paragonBroj;
	}

	public String getJir() {
		return jir;
	}

	public void setJir(String jir) {
		this.jir = jir;
	}

	/**
	 * A serijskiBroj starting with uppercase O selects the Otkup wording, and any other serial
	 * selects the Prodaja wording. The payment code then picks gotovine, kartica or cekova. Both
	 * serijskiBroj and nacinPlacanja must be non-null.
	 */
	public String getOpis() {
		if(getSerijskiBroj().startsWith("O")) {
			if(getNacinPlacanja().equals("G"))
				return "Otkup strane gotovine";
			else if(getNacinPlacanja().equals("K"))
				return "Otkup stranih kartica";
			else if(getNacinPlacanja().equals("C"))
				return "Otkup stranih cekova";
		} else {
			if(getNacinPlacanja().equals("G"))
				return "Prodaja strane gotovine";
			else if(getNacinPlacanja().equals("K"))
				return "Prodaja stranih kartica";
			else if(getNacinPlacanja().equals("C"))
				return "Prodaja stranih cekova";
		}
		
		// Reached for any code other than G, K or C, whatever the serial: serial O7 with code X
		// still yields Prodaja strane gotovine.
		return "Prodaja strane gotovine";
	}
	public void setOpis(String opis) {
		this.opis = opis;
	}

	public OdgovornaOsoba getOdgovornaOsoba() {
		return odgovornaOsoba;
	}

	public void setOdgovornaOsoba(OdgovornaOsoba odgovornaOsoba) {
		this.odgovornaOsoba = odgovornaOsoba;
	}

	public BigDecimal getPostotakProvizije() {
		return postotakProvizije;
	}

	public void setPostotakProvizije(BigDecimal postotakProvizije) {
		this.postotakProvizije = postotakProvizije;
	}

	public Boolean getStorno() {
		return storno;
	}

	public void setStorno(Boolean storno) {
		this.storno = storno;
	}
	
	public String getStornoOpis() {
		return stornoOpis;
	}

	public void setStornoOpis(String stornoOpis) {
		this.stornoOpis = stornoOpis;
	}

	public Date getVrijemeStorna() {
		return vrijemeStorna;
	}

	public void setVrijemeStorna(Date vrijemeStorna) {
		this.vrijemeStorna = vrijemeStorna;
	}

	public BigDecimal getIznosUValuti() {
		return iznosUValuti;
	}

	public void setIznosUValuti(BigDecimal iznosUValuti) {
		this.iznosUValuti = iznosUValuti;
	}

	public BigDecimal getPrimjenjeniTecaj() {
		return primjenjeniTecaj;
	}

	public void setPrimjenjeniTecaj(BigDecimal primjenjeniTecaj) {
		this.primjenjeniTecaj = primjenjeniTecaj;
	}

	public String getValuta() {
		return valuta;
	}

	public void setValuta(String valuta) {
		this.valuta = valuta;
	}

	@Override
	public String toString() {
		// datumVrijeme must be non-null here, while an unset netto just prints as null. The four
		// values are joined by two spaces.
		return serijskiBroj + "  " + redniBrojRacuna + "  " + datumVrijeme.toString() + "  " + netto;
	}

	public String getVrijeme() {
		// Keeps only the time of day of datumVrijeme, formatted with TIME. The date part is
		// dropped.
		return DateUtilities.getFormatted(datumVrijeme, TIME);
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public Integer getBrIspisa() {
		return brIspisa;
	}

	public void setBrIspisa(Integer brIspisa) {
		this.brIspisa = brIspisa;
	}
	
	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}
	
	public String getQrCode() {
		return qrCode;
	}
	
}
