/*
 * Drives the responsible-persons screen by binding the panel's table to the model's table model
 * and routing user actions to three handlers. Double-clicking a row or pressing the edit button
 * opens an edit dialog for the selected row. The save button writes every listed person through
 * the data service, and the print button previews a report of the active persons. The panel, model
 * and services arrive through the constructor and are never reassigned. init must be called before
 * the panel is used, because no listener exists until then.
 */
package hr.taltalix.mjenjacnicaFiskal.gui;

import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.mjenjacnicaFiskal.model.data.OdgovornaOsoba;
import hr.taltalix.mjenjacnicaFiskal.model.data.PoslovniProstor;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.OdgovornaOsobaDataService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.PoslovniProstorDataService;
import hr.taltalix.print.izvjestaji.IzvjestajPrinter;
import hr.taltalix.print.izvjestaji.OdgovorneOsobeTemplate;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

import net.sf.jasperreports.engine.JRException;

public class UiOdgovorneOsobeController {

	private UiOdgovorneOsobePanel uiOdgovorneOsobePanel;
	private UiOdgovorneOsobeModel uiOdgovorneOsobeModel;
	private OdgovornaOsobaDataService odgovornaOsobaDataService;
	private IzvjestajPrinter izvjestajPrinter;
	private PoslovniProstorDataService poslovniProstorDataService;

	public UiOdgovorneOsobeController(
			OdgovornaOsobaDataService odgovornaOsobaDataService,
			UiOdgovorneOsobePanel uiOdgovorneOsobePanel,
			UiOdgovorneOsobeModel uiOdgovorneOsobeModel,
			IzvjestajPrinter izvjestajPrinter,
			PoslovniProstorDataService poslovniProstorDataService) {
		this.odgovornaOsobaDataService = odgovornaOsobaDataService;
		this.uiOdgovorneOsobePanel = uiOdgovorneOsobePanel;
		this.uiOdgovorneOsobeModel = uiOdgovorneOsobeModel;
		this.izvjestajPrinter = izvjestajPrinter;
		this.poslovniProstorDataService = poslovniProstorDataService;
	}

	/**
	 * Only registers listeners, so calling it a second time would attach each listener again and
	 * run every handler twice per action.
	 */
	public void init() {
		uiOdgovorneOsobePanel.getOdgovorneOsobeTable().setModel(
				uiOdgovorneOsobeModel.getEntityTableModel());
		uiOdgovorneOsobePanel.getOdgovorneOsobeTable().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);
		uiOdgovorneOsobePanel.getOdgovorneOsobeTable().addMouseListener(
				new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						// Only a double click opens the editor; single clicks are left to the
						// table's own selection handling.
						if (e.getClickCount() == 2) {
							izmijeniOdgovornuOsobu(uiOdgovorneOsobePanel
									.getOdgovorneOsobeTable().getSelectedRow());
						}
					}
				});
		uiOdgovorneOsobePanel.getIzmijeniOOButton().addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						izmijeniOdgovornuOsobu(uiOdgovorneOsobePanel
								.getOdgovorneOsobeTable().getSelectedRow());
					}
				});
		uiOdgovorneOsobePanel.getSpremiPromijeneButton().addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						spremiPromijene();
					}
				});
		uiOdgovorneOsobePanel.getIspisiOdgovorneOsobeButton().addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						ispisiOdgovorneOsobe();
					}
				});
	}

	/**
	 * Builds the report from the rows the model currently holds rather than querying the person
	 * data service again.
	 */
	private void ispisiOdgovorneOsobe() {
		PoslovniProstor poslovniProstor = poslovniProstorDataService.find();
		// Empty labels are used when no business premises record is found, so the template never
		// receives null labels from this method.
		String naplatniUredjaj = "";
		String pp = "";
		if (poslovniProstor != null) {
			naplatniUredjaj = poslovniProstor.getOznakaNaplatnogUredaja();
			pp = poslovniProstor.getOznakaPoslovnogProstora();
		}
		List<OdgovornaOsoba> osobeZaPrint = new LinkedList<OdgovornaOsoba>();
		for (OdgovornaOsoba odgovornaOsoba : uiOdgovorneOsobeModel
				.getOdgovorneOsobeList()) {
			// Inactive persons stay in the table but are left out of the printed list; with none
			// active the template gets an empty list.
			if (odgovornaOsoba.isAktivan()) {
				osobeZaPrint.add(odgovornaOsoba);
			}
		}

		// The report date is the moment of printing, not a stored value.
		OdgovorneOsobeTemplate odgovorneOsobeTemplate = new OdgovorneOsobeTemplate(
				pp, osobeZaPrint, naplatniUredjaj, new Date());
		try {
			izvjestajPrinter.showIzvjestajPreview(odgovorneOsobeTemplate);
		} catch (JRException e) {
			// A report error is shown to the user with the exception's message and is not rethrown
			// into the event thread.
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getMessage(), "Greška", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Saves every row in list order, one save call per person, whether or not that person was
	 * edited.
	 */
	private void spremiPromijene() {
		for (OdgovornaOsoba odgovornaOsoba : uiOdgovorneOsobeModel
				.getOdgovorneOsobeList()) {
			odgovornaOsobaDataService.save(odgovornaOsoba);
		}
	}

	/**
	 * Opens a separate dialog for the person at the given row; the row's object goes to the edit
	 * model, and the table itself goes to the edit controller.
	 */
	private void izmijeniOdgovornuOsobu(int selectedRow) {
		OdgovornaOsoba odgovornaOsoba = uiOdgovorneOsobeModel
				.getOdabranaOdgovornaOsoba(selectedRow);
		UiIzmijeniOdgovornuOsobuPanel uiIzmijeniOdgovornuOsobuPanel = new UiIzmijeniOdgovornuOsobuPanel();

		JDialog dialog = new JDialog();
		dialog.add(uiIzmijeniOdgovornuOsobuPanel.getMainPanel());
		dialog.setSize(350, 200);
		UtilitiesSwing.centerOnScreen(dialog);

		UiIzmijeniOdgovornuOsobuModel uiIzmijeniOdgovornuOsobuModel = new UiIzmijeniOdgovornuOsobuModel(
				odgovornaOsoba);
		UiIzmijeniOdgovornuOsobuController izmijeniOdgovornuOsobuController = new UiIzmijeniOdgovornuOsobuController(
				uiIzmijeniOdgovornuOsobuPanel, uiIzmijeniOdgovornuOsobuModel,
				dialog, uiOdgovorneOsobePanel.getOdgovorneOsobeTable());
		// The edit controller is initialised before the dialog is shown, so its handlers exist
		// once the user can interact.
		izmijeniOdgovornuOsobuController.init();
		dialog.setVisible(true);
	}

}
