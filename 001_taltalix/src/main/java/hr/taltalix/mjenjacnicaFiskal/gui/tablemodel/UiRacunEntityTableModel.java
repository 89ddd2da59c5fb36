/*
 * Shows receipts in ten columns through an anonymous adapter. Each column index returns one
 * receipt field, and the amount is formatted for display.
 */
package hr.taltalix.mjenjacnicaFiskal.gui.tablemodel;

import hr.taltalix.mjenjacnicaFiskal.model.data.Racun;

import java.util.List;

/**
 * Implementacija grafičkog modela za prikaz računa.
 * 
 * @see Racun
 */
public class UiRacunEntityTableModel extends EntityTableModel {

    /**
     * Glavni konstruktor modela.
     * 
     * @param tableRows kolekcija redaka tabele
     */
    public UiRacunEntityTableModel(List<Racun> tableRows) {
        // The column index order must match the header array. Any index outside 0 to 9 yields an
        // empty string.
        super(new String[]{"Vrijeme", "Rbr", "Serijski broj", "Godina", "Iznos", "Storno", "JIR", "ZKI", "Paragon", "Ispis"}, tableRows, new EntityTableModelObjectToRow<Racun>() {

            public Object getValue(Racun rowObject, int col) {
                if (col == 0) return rowObject.getVrijeme();
                if (col == 1) return rowObject.getRedniBrojRacuna();
                if (col == 2) return rowObject.getSerijskiBroj();
                if (col == 3) return rowObject.getGodina();
                // The "Iznos" column shows the net amount scaled to two decimal places, so 12.5 is
                // shown as 12.50.
                if (col == 4) return rowObject.getNetto().setScale(2);
                if (col == 5) return rowObject.getStorno();
                if (col == 6) return rowObject.getJir();
                if (col == 7) return rowObject.getZastitniKod();
                if (col == 8) return rowObject.getParagonBroj();
                if (col == 9) return rowObject.getBrIspisa();
                return "";
            }

        });
    }

    
}
