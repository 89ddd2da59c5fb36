/*
 * Wraps a single mutable double with a plain getter and setter and no validation.
 */
package hr.taltalix.mjenjacnicaFiskal.model.data;

public class Verzija {

	double verzija;

	public Verzija(double verzija) {
		super();
		this.verzija = verzija;
	}

	public double getVerzija() {
		return verzija;
	}

	public void setVerzija(double verzija) {
		this.verzija = verzija;
	}
}
