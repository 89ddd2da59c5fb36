package hr.taltalix.mjenjacnicaFiskal.gui.tablemodel;

import hr.taltalix.mjenjacnicaFiskal.model.data.OdgovornaOsoba;

import java.util.List;

/**
 * Implementacija grafičkog modela za tipično prikazivanje redaka s odgovornim osobama.
 *
 * @see OdgovornaOsoba
 */
public class UiOdgovornaOsobaEntityTableModel extends EntityTableModel {

    /**
     * Glavni konstruktor modela.
     * 
     * @param tableRows kolekcija redaka
     */
    public UiOdgovornaOsobaEntityTableModel(List<OdgovornaOsoba> tableRows) {
        // The four names must match indexes 0 to 3 in getValue; column 3 yields a Boolean for the
        // active flag.
        super(new String[]{"Šifra korisnika", "Ime i prezime", "OIB", "Aktivan"}, tableRows, new EntityTableModelObjectToRow<OdgovornaOsoba>() {

            public Object getValue(OdgovornaOsoba rowObject, int col) {
                if (col == 0) return rowObject.getId();
                if (col == 1) return rowObject.getIme();
                if (col == 2) return rowObject.getOib();
                if (col == 3) return rowObject.isAktivan();
                return "";
            }

        });
    }
}
