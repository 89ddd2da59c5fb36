package hr.taltalix.mjenjacnicaFiskal.gui.tablemodel;

import hr.taltalix.mjenjacnicaFiskal.model.data.Racun;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Specifična klasa za renderiranje tabele s računima.
 * 
 * @see UiRacunEntityTableModel
 */
@SuppressWarnings("serial")
public class RacuniCellRenderer extends DefaultTableCellRenderer {

    /**
     * Glavni konstruktor renderera.
     */
    public RacuniCellRenderer() {
        super();
        setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
        Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // This renderer assumes the table's model is a UiRacunEntityTableModel; any other model
        // fails the cast.
        UiRacunEntityTableModel model = (UiRacunEntityTableModel) table.getModel();
        Racun racun = (Racun) model.getEntityAt(row);
        // A JCheckBox in column 4 is shown as it is; any other value is rendered as text.
        if (column == 4 && value instanceof JCheckBox) {
            model.setValueAt(Boolean.TRUE, row, column);
            return (JCheckBox) value;
        } else {
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }
}
