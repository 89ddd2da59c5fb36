/*
 * Shows fiscal log entries in six columns: time, serial number, year, reversal flag, error code
 * and error description. The anonymous adapter maps each column to one getter.
 */
package hr.taltalix.mjenjacnicaFiskal.gui.tablemodel;

import hr.taltalix.mjenjacnicaFiskal.model.data.FiskalLog;

import java.util.List;

/**
 * Implementacija grafičkog modela za prikaz zapisa dnevnika fiskalizacije.
 * 
 * @see FiskalLog
 */
public class UiLogEntityTableModel extends EntityTableModel {

    /**
     * Glavni konstruktor modela.
     * 
     * @param tableRows kolekcija redaka tabele
     */
    public UiLogEntityTableModel(List<FiskalLog> tableRows) {
        // The order of the if-checks must match the header array. Any column index outside 0 to 5
        // yields an empty string.
        super(new String[]{"Vrijeme", "Serijski broj", "Godina", "Storno", "Greška", "Opis"}, tableRows, new EntityTableModelObjectToRow<FiskalLog>() {

            public Object getValue(FiskalLog rowObject, int col) {
                if (col == 0) return rowObject.getVrijeme();
                if (col == 1) return rowObject.getSerijskiBroj();
                if (col == 2) return rowObject.getGodina();
                if (col == 3) return rowObject.getStorno();
                if (col == 4) return rowObject.getSifraGreske();
                if (col == 5) return rowObject.getOpisGreske();
                return "";
            }

        });
    }
}
