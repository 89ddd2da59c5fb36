/*
 * Returns the value for a given column index of the row built from one object of type T.
 */
package hr.taltalix.mjenjacnicaFiskal.gui.tablemodel;

public interface EntityTableModelObjectToRow<T> {

	public Object getValue(T object, int column);

}
