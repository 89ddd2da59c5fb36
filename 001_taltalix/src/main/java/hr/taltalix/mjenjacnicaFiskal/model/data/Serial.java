/*
 * Holds the licence key and serial number as two mutable strings, both null until their setters
 * are called.
 */
package hr.taltalix.mjenjacnicaFiskal.model.data;

/**
 * Licenca: ključ (LICENCA_F.LOZINKA) i serijski broj (LICENCA_F.SERIAL).
 */
public class Serial {

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
