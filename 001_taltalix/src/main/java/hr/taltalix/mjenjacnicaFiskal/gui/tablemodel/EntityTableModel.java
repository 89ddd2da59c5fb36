/*
 * Read-only Swing table model over a list of row objects, with one object per row. An optional
 * adapter maps a row object and a column index to the cell value; without it, every cell of a row
 * is the row object itself. The mutators change the list first and then notify the registered
 * listeners with a TableModelEvent that marks the affected row as inserted, updated or deleted.
 */
package hr.taltalix.mjenjacnicaFiskal.gui.tablemodel;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Generička implementacija modela za korištenje u prikazu s tabelama.
 * 
 * @param <T> tip objekta retka
 */
public class EntityTableModel<T> implements TableModel {

    /**
     * Kolekcija slušatelja promjena nad modelom.
     */
    protected EventListenerList listenerList = new EventListenerList();

    /**
     * Niz imena stupaca u tabeli.
     */
    private String[] columnNames;

    /**
     * Adapter za model-pogled s obzirom na redak za proučavan
     */
    private EntityTableModelObjectToRow<T> objectToRow;

    /**
     * Temeljna kolekcija objekata
     */
    private List<T> tableRows = Collections.synchronizedList(new LinkedList<T>());

    /**
     * Glavni konstruktor modela. 
     * 
     * @param columnNames niz imena osnovnih stupaca
     * @param tableRows kolekcija modela redaka
     * @param objectToRow adapter za računanje (opcionalan)
     */
    public EntityTableModel(String[] columnNames, List<T> tableRows, EntityTableModelObjectToRow<T> objectToRow) {
        // Only the rows and the headers are required. The adapter may be null, and getValueAt then
        // falls back to returning whole row objects.
        if (tableRows == null || columnNames == null) {
            throw new IllegalArgumentException();
        }
        // The caller's list replaces the default synchronized list and is kept by reference, so
        // the model and the caller share the same rows.
        this.tableRows = tableRows;
        this.columnNames = columnNames;
        this.objectToRow = objectToRow;
    }

    /**
     * Prazni konstruktor modela.
     */
    public EntityTableModel() {

    }

    @Override
    public int getRowCount() {
        return tableRows.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // The column class comes from the value in row 0, so every row is assumed to hold that
        // type in the column. A null value there gives String.
        Object valueAt = getValueAt(0, columnIndex);
        if (null == valueAt) {
            return String.class;
        }
        return valueAt.getClass();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    public T getEntityAt(int rowIndex) {
        // Returns null only when the list is empty. On a non-empty list, an out-of-range index
        // goes straight to List.get.
        if (tableRows.size() > 0) {
            return tableRows.get(rowIndex);
        }
        return null;
    }

    public T removeEntityAt(int rowIndex) {
        if (tableRows.size() > 0) {
            T removed = tableRows.remove(rowIndex);
            // Notifies listeners after the removal, as a DELETE covering just that row and all
            // columns.
            fireTableChanged(new TableModelEvent(this, rowIndex, rowIndex, TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE));
            return removed;
        }
        return null;
    }

    @Override
    public T getValueAt(int row, int column) {
        // With no adapter, the row entity is returned for every column.
        if (objectToRow == null) {
            return tableRows.get(row);
        }
        // The adapter returns Object, so this cast to T is not checked at runtime.
        return (T) objectToRow.getValue(tableRows.get(row), column);
    }

    public void setValueAt(T aValue, int rowIndex) {
        tableRows.set(rowIndex, aValue);
        // This two-argument event constructor reports the row as updated across all columns.
        fireTableChanged(new TableModelEvent(this, rowIndex));
    }

    public void addValue(T row) {
        tableRows.add(row);
        // List.add appends, so the new row is always the last index. For example, adding to 3 rows
        // reports an insert at index 3.
        int index = tableRows.size() - 1;
        fireTableChanged(new TableModelEvent(this, index, index, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
    }

    /**
     * Ignores the value. Rows change only through the two-argument setValueAt, addValue and
     * removeEntityAt.
     */
    @Override
    @Deprecated
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    }

    @Override
    public void addTableModelListener(TableModelListener l) {
        listenerList.add(TableModelListener.class, l);
    }

    @Override
    public void removeTableModelListener(TableModelListener l) {
        listenerList.remove(TableModelListener.class, l);
    }

    protected void fireTableChanged(TableModelEvent event) {
        // Listeners are called synchronously on the calling thread, before the mutator returns.
        for (TableModelListener listener : listenerList.getListeners(TableModelListener.class)) {
            listener.tableChanged(event);
        }
    }

    /**
     * Returns the live backing list. Changes made through it fire no events.
     */
    public List<T> getTableRows() {
        return tableRows;
    }
}
