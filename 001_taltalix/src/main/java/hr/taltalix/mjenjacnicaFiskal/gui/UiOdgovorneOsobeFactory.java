/*
 * Assembles the responsible-persons screen and returns its top-level Swing panel. All persons are
 * loaded once through findAll into the table model, which the screen model wraps. The controller
 * then gets the panel, model, services and printer, and its init attaches the listeners before the
 * panel is returned. After return the controller is reachable only through the anonymous listeners
 * that init registered.
 */
package hr.taltalix.mjenjacnicaFiskal.gui;

import hr.taltalix.mjenjacnicaFiskal.gui.tablemodel.EntityTableModel;
import hr.taltalix.mjenjacnicaFiskal.gui.tablemodel.UiOdgovornaOsobaEntityTableModel;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.OdgovornaOsobaDataService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.PoslovniProstorDataService;
import hr.taltalix.print.izvjestaji.IzvjestajPrinter;

import javax.swing.JPanel;

public class UiOdgovorneOsobeFactory {

	/**
	 * Not instantiable; only the static factory method is used.
	 */
	private UiOdgovorneOsobeFactory() {

	}

	public static JPanel createOdgovorneOsobePanel(
			OdgovornaOsobaDataService odgovornaOsobaDataService,
			IzvjestajPrinter izvjestajPrinter,
			PoslovniProstorDataService poslovniProstorDataService) {

		EntityTableModel entityTableModel = new UiOdgovornaOsobaEntityTableModel(
				odgovornaOsobaDataService.findAll());

		UiOdgovorneOsobePanel uiOdgovorneOsobePanel = new UiOdgovorneOsobePanel();
		UiOdgovorneOsobeModel uiOdgovorneOsobeModel = new UiOdgovorneOsobeModel(
				entityTableModel);

		UiOdgovorneOsobeController uiOdgovorneOsobeController = new UiOdgovorneOsobeController(
				odgovornaOsobaDataService, uiOdgovorneOsobePanel,
				uiOdgovorneOsobeModel, izvjestajPrinter, poslovniProstorDataService);

		uiOdgovorneOsobeController.init();

		return uiOdgovorneOsobePanel.getMainPanel();
	}

}
