/*
 * Shows the log entries for one date in a table. `init` sets the date chooser to today, registers
 * a listener, and installs a table model built from `racunDataService.findLogByDate`. Each later
 * property change on the chooser builds a new model for the chosen date and repaints the table.
 */
package hr.taltalix.mjenjacnicaFiskal.gui;

import hr.taltalix.mjenjacnicaFiskal.gui.tablemodel.UiLogEntityTableModel;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.PropertiesConfigurationService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.RacunDataService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

public class UiLogController {
	private UiLogPanel uiLogPanel;
	private RacunDataService racunDataService;
	/**
	 * Stored and exposed through the getter and setter only; nothing in this class reads it.
	 */
	private PropertiesConfigurationService propertiesConfigurationService;

	public UiLogController (UiLogPanel uiLogPanel, PropertiesConfigurationService propertiesConfigurationService,RacunDataService racunDataService){
		this.uiLogPanel = uiLogPanel;
		this.racunDataService = racunDataService;
		this.propertiesConfigurationService = propertiesConfigurationService;
	}

	public void init(){
		uiLogPanel.getDatumJDateChooser().setDate(new Date());
		// Fires on any bound property change of the chooser, not only the date. Each event queries
		// the service again and replaces the whole model.
		uiLogPanel.getDatumJDateChooser().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                postaviTableModel(uiLogPanel.getDatumJDateChooser().getDate());
                refreshTable();
            }
        });
		uiLogPanel.getLogTable().setModel(getLogTableModel(uiLogPanel.getDatumJDateChooser().getDate()));
	}
	
	/**
	 * Each call builds a fresh model from a new service query; no model is cached or reused.
	 */
	public UiLogEntityTableModel getLogTableModel(Date date) {
		return new UiLogEntityTableModel(racunDataService.findLogByDate(date));
	}
	
	private void postaviTableModel(Date odabraniDatum) {
		uiLogPanel.getLogTable().setModel(getLogTableModel(odabraniDatum));
	}
	
	private void refreshTable() {
		uiLogPanel.getLogTable().repaint();
	}

	public UiLogPanel getUiLogPanel() {
		return uiLogPanel;
	}

	public void setUiLogPanel(UiLogPanel uiLogPanel) {
		this.uiLogPanel = uiLogPanel;
	}

	public RacunDataService getRacunDataService() {
		return racunDataService;
	}

	public void setRacunDataService(RacunDataService racunDataService) {
		this.racunDataService = racunDataService;
	}

	public PropertiesConfigurationService getPropertiesConfigurationService() {
		return propertiesConfigurationService;
	}

	public void setPropertiesConfigurationService(
			PropertiesConfigurationService propertiesConfigurationService) {
		this.propertiesConfigurationService = propertiesConfigurationService;
	}
}
