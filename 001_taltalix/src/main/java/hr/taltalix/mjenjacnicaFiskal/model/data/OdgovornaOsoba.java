/*
 * Holds one responsible person: id, name and password are fixed by the constructor, while OIB and
 * the active flag have setters, so an edit dialog can change them on the object that a table also
 * shows.
 */
package hr.taltalix.mjenjacnicaFiskal.model.data;

/**
 * Odgovorna osoba (djelatnik mjenjačnice): ODGOVORNA_OSOBA s OIB-om i aktivnošću iz ODGOVORNA_OSOBA_F.
 */
public class OdgovornaOsoba {

	private String id;
	private String ime;
	private String oib;
	private String lozinka;
	private boolean aktivan;

	public OdgovornaOsoba(String id, String ime, String oib, String lozinka, boolean aktivan) {
		this.id = id;
		this.ime = ime;
		this.oib = oib;
		this.lozinka = lozinka;
		this.aktivan = aktivan;
	}

	public String getId() {
		return id;
	}

	public String getIme() {
		return ime;
	}

	public String getOib() {
		return oib;
	}

	public void setOib(String oib) {
		this.oib = oib;
	}

	public String getLozinka() {
		return lozinka;
	}

	public boolean isAktivan() {
		return aktivan;
	}

	public void setAktivan(boolean aktivan) {
		this.aktivan = aktivan;
	}
}
