/*
 * Checks the bill table through a real JTable. One test renders cells of a one-bill model with
 * RacuniCellRenderer and reads each JLabel's text. The other adds and removes bills on the model
 * while a row sorter is active and counts the table's rows. The helper racuni builds one bill per
 * given number, each with a netto of 12.5.
 */
package hr.taltalix.mjenjacnicaFiskal.gui.tablemodel;

import static org.junit.Assert.assertEquals;

import hr.taltalix.mjenjacnicaFiskal.model.data.Racun;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.Test;

/**
 * The bill table: its model (UiRacunEntityTableModel) and renderer as a JTable uses them.
 */
public class RacuniCellRendererTest {

    @Test
    public void celijeSePrikazujuSVrijednoscu() {
        JTable table = new JTable(new UiRacunEntityTableModel(racuni("7")));
        table.setDefaultRenderer(Object.class, new RacuniCellRenderer());

        // Column 1 shows the bill number exactly as given. The netto of 12.5 comes out of column 4
        // as 12.50, with two decimals.
        assertEquals("7", ((JLabel) table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1)).getText());
        assertEquals("12.50", ((JLabel) table.prepareRenderer(table.getCellRenderer(0, 4), 0, 4)).getText());
    }

    @Test
    public void promjeneModelaStizuDoTablice() {
        UiRacunEntityTableModel model = new UiRacunEntityTableModel(racuni("7", "8"));
        JTable table = new JTable(model);
        table.setAutoCreateRowSorter(true);
        table.getRowSorter().toggleSortOrder(1); // a sorted view counts rows from the model's events

        // After one add the model holds three bills, and after removing index 0 it holds two; the
        // sorted table only follows if the model fires insert and delete events.
        model.addValue(racuni("9").get(0));
        assertEquals(3, table.getRowCount());
        model.removeEntityAt(0);
        assertEquals(2, table.getRowCount());
    }

    private List<Racun> racuni(String... brojevi) {
        List<Racun> racuni = new LinkedList<Racun>();
        for (String broj : brojevi) {
            Racun racun = new Racun();
            racun.setRedniBrojRacuna(broj);
            racun.setNetto(new BigDecimal("12.5"));
            racuni.add(racun);
        }
        return racuni;
    }
}
