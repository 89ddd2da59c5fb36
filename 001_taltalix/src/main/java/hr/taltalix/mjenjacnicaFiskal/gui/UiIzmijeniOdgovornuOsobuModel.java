package hr.taltalix.mjenjacnicaFiskal.gui;

import hr.taltalix.mjenjacnicaFiskal.model.data.OdgovornaOsoba;

/**
 * Odgovorna osoba koja se uređuje; dijalog mijenja isti objekt koji prikazuje tablica.
 */
public class UiIzmijeniOdgovornuOsobuModel {

	/**
	 * Held by reference. Whatever the controller sets on it is already in the object the caller
	 * passed in.
	 */
	private OdgovornaOsoba odgovornaOsoba;

	public UiIzmijeniOdgovornuOsobuModel(OdgovornaOsoba odgovornaOsoba) {
		this.odgovornaOsoba = odgovornaOsoba;
	}

	public OdgovornaOsoba getOdgovornaOsoba() {
		return odgovornaOsoba;
	}
}
