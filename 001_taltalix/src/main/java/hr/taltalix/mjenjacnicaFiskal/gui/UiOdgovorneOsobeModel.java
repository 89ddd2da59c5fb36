/*
 * Thin screen model over an entity table model. It reads a row by index, casting it to
 * OdgovornaOsoba, and exposes the row list for printing and saving, so the controller works on the
 * same row data the table displays.
 */
package hr.taltalix.mjenjacnicaFiskal.gui;

import hr.taltalix.mjenjacnicaFiskal.gui.tablemodel.EntityTableModel;
import hr.taltalix.mjenjacnicaFiskal.model.data.OdgovornaOsoba;

import java.util.List;

public class UiOdgovorneOsobeModel {

	EntityTableModel entityTableModel;
	
	public UiOdgovorneOsobeModel(EntityTableModel entityTableModel) {
		this.entityTableModel = entityTableModel;
	}

	public EntityTableModel getEntityTableModel() {
		return entityTableModel;
	}
	
	public OdgovornaOsoba getOdabranaOdgovornaOsoba(int selectedRow) {
		return (OdgovornaOsoba) entityTableModel.getEntityAt(selectedRow);
	}

	public List<OdgovornaOsoba> getOdgovorneOsobeList() {
		return entityTableModel.getTableRows();
	}
}
