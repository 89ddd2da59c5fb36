/*
 * Holds a business premises' registration data as plain strings that callers fill through setters
 * and read back through getters. Nothing is parsed, checked or trimmed here, so a null or empty
 * value passes unchanged to whatever reads the object. Dates and times are kept as text in
 * whichever format the caller sets.
 */
package hr.taltalix.fiskalizacija;

/**
 * Podaci poslovnog prostora za prijavu; IIIFiskalProstor od njih gradi zahtjev.
 */
public class FiskalniProstor {

	private String datumVrijeme;
	/**
	 * A String rather than a number, so an OIB with leading zeros keeps all of its digits.
	 */
	private String oib;
	private String oznakaPoslovnogProstora;
	/**
	 * Street, house number, its suffix, post code and settlement are separate fields, so each
	 * address part can be set and read on its own.
	 */
	private String ulica;
	private String kucniBroj;
	private String kucniBrojDodatak;
	private String brojPoste;
	private String naselje;
	/**
	 * Free text; no format is imposed on it here.
	 */
	private String radnoVrijeme;
	/**
	 * Kept as text, like datumVrijeme; nothing in this class checks that it is a valid date.
	 */
	private String datumPocetkaPrimjene;
	private String specNamj;
	private String oznakaZatvaranja;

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

	public String getKucniBroj() {
		return kucniBroj;
	}

	public void setKucniBroj(String kucniBroj) {
		this.kucniBroj = kucniBroj;
	}

	public String getKucniBrojDodatak() {
		return kucniBrojDodatak;
	}

	public void setKucniBrojDodatak(String kucniBrojDodatak) {
		this.kucniBrojDodatak = kucniBrojDodatak;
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

	public void setSpecNamj(String specNamj) {
		this.specNamj = specNamj;
	}

	public String getOznakaZatvaranja() {
		return oznakaZatvaranja;
	}

	public void setOznakaZatvaranja(String oznakaZatvaranja) {
		this.oznakaZatvaranja = oznakaZatvaranja;
	}
}
