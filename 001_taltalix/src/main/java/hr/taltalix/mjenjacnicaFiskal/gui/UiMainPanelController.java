/*
 * Drives the main window's navigation. `init` looks up the services and printers in the Spring
 * context by bean name, shows the invoice list first, and wires six buttons. Each button replaces
 * the right-hand area with a freshly built panel and controller, so no panel state survives
 * switching. The responsible-persons, business-premises and configuration panels open only after
 * the password entered in a dialog equals that of the "ADMIN" record. The invoice, log and reports
 * panels open without a password.
 */
package hr.taltalix.mjenjacnicaFiskal.gui;

import hr.taltalix.mjenjacnicaFiskal.model.data.OdgovornaOsoba;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.OdgovornaOsobaDataService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.PoslovniProstorDataService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.PropertiesConfigurationService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.RacunDataService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.VerzijaDataService;
import hr.taltalix.print.RacunReportPrinter;
import hr.taltalix.print.izvjestaji.IzvjestajPrinter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.springframework.context.ApplicationContext;

public class UiMainPanelController {
	
	private UiMainPanel uiMainPanel;
	private ApplicationContext applicationContext;
	private OdgovornaOsobaDataService odgovornaOsobaDataService;
	
	public UiMainPanelController(UiMainPanel uiMainPanel, ApplicationContext applicationContext){
		this.uiMainPanel = uiMainPanel;
		this.applicationContext = applicationContext;
	}
	
	public void init(){

		// Kept in a field because `isAdminLozinka` needs it. The other beans are final locals so
		// the anonymous listeners can capture them. A missing bean name makes `getBean` throw, and
		// a bean of another type fails the cast with `ClassCastException`.
		odgovornaOsobaDataService = (OdgovornaOsobaDataService)applicationContext.getBean("odgovornaOsobaDataService");
		final PoslovniProstorDataService poslovniProstorDataService = (PoslovniProstorDataService)applicationContext.getBean("poslovniProstorDataService");
		final PropertiesConfigurationService propertiesConfigurationService = (PropertiesConfigurationService)applicationContext.getBean("configurationService");
		final RacunReportPrinter racunReportPrinter = (RacunReportPrinter)applicationContext.getBean("racunReportPrinter");
		final IzvjestajPrinter izvjestajRacuniByNacinNaplate = (IzvjestajPrinter)applicationContext.getBean("izvjestajRacuniByNacinNaplate");
		final IzvjestajPrinter izvjestajOdgovorneOsobe = (IzvjestajPrinter)applicationContext.getBean("izvjestajOdgovorneOsobe");
		
		final RacunDataService racunDataService= (RacunDataService)applicationContext.getBean("racunDataService");
		final VerzijaDataService verzijaDataService= (VerzijaDataService)applicationContext.getBean("verzijaDataService");
		
		// Shows the invoice list before any button is pressed. The invoice button rebuilds the
		// same panel.
		promijeniPanel(UiPopisRacunaFactory.createPopisRacunaPanel(propertiesConfigurationService, racunDataService, racunReportPrinter, poslovniProstorDataService));

		uiMainPanel.getRacuniButton().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				promijeniPanel(UiPopisRacunaFactory.createPopisRacunaPanel(propertiesConfigurationService, racunDataService, racunReportPrinter, poslovniProstorDataService));
			}
		});
		
		
		uiMainPanel.getOdgovorneOsobeButton().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A null result means the dialog was cancelled or closed, and nothing happens.
				// Only a non-null wrong password shows the error message.
				String lozinka = showLozinkaDialog();

				if(lozinka!=null){
					if(isAdminLozinka(lozinka)){
						promijeniPanel(UiOdgovorneOsobeFactory.createOdgovorneOsobePanel(odgovornaOsobaDataService, izvjestajOdgovorneOsobe, poslovniProstorDataService));
					} else {
						JOptionPane.showMessageDialog(null, "Neispravna lozinka");
					}
				}

	}


});

		
		uiMainPanel.getProstoriButton().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String lozinka = showLozinkaDialog();

				if(lozinka!=null){
					if(isAdminLozinka(lozinka)){
				promijeniPanel(UiPoslovniProstorFactory.createProstoriPanel(propertiesConfigurationService,poslovniProstorDataService));
					} else {
						JOptionPane.showMessageDialog(null, "Neispravna lozinka");
					}
				}

			}
		});
		
		
		uiMainPanel.getKonfiguracijaButton().addActionListener(new ActionListener() {
		
				@Override
				public void actionPerformed(ActionEvent e) {
					String lozinka = showLozinkaDialog();

					if(lozinka!=null){
						if(isAdminLozinka(lozinka)){
					promijeniPanel(UiKonfiguracijaFactory.createKonfiguracijaPanel(propertiesConfigurationService, verzijaDataService));
						}else {
							JOptionPane.showMessageDialog(null, "Neispravna lozinka");
						}
					}
				}
		});
		uiMainPanel.getLogButton().addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				promijeniPanel(UiLogFactory.createLogPanel(propertiesConfigurationService, racunDataService));
				
			}
		});

// The reports panel also receives the printer registered as "izvjestajRacuniByNacinNaplate".
uiMainPanel.getIzvjestajiButton().addActionListener(new ActionListener() { // izvjestaji tab

	
			@Override
			public void actionPerformed(ActionEvent e) {
				promijeniPanel(UiIzvjestajiFactory.createIzvjestajiPanel(propertiesConfigurationService, racunDataService, poslovniProstorDataService, izvjestajRacuniByNacinNaplate));
				
			}
		});
	}

	
	

	/**
	 * Reads the "ADMIN" record on every call and compares the password with case-sensitive
	 * `String.equals`, so a password change takes effect on the next attempt.
	 */
	private boolean isAdminLozinka(String lozinka) {
		OdgovornaOsoba odgovornaOsoba = odgovornaOsobaDataService.findById("ADMIN");
		if(odgovornaOsoba.getLozinka().equals(lozinka)){
			return true;
		}
		return false;
	}

	/**
	 * "OK" is option index 0, which equals `YES_OPTION`, so only OK returns the typed text. Cancel
	 * (1) and closing the window (`CLOSED_OPTION`, -1) return null.
	 */
	private String showLozinkaDialog() {
		JPasswordField passwordField = new JPasswordField();
		passwordField.setEchoChar('*');
		Object[] message = {"Unesite lozinku:\n\n", passwordField};
		Object[] options = {"OK", "Cancel"};
		if (JOptionPane.showOptionDialog(null, message, "Administracijska lozinka", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,options, message) == JOptionPane.YES_OPTION){
		return new String(passwordField.getPassword());
		}
		return null;
	}

	
	
	/**
	 * Removes the current content first so the right panel holds only the new one, then calls
	 * `updateUI` on the main panel to redraw it.
	 */
	private void promijeniPanel(JPanel panel) {
		uiMainPanel.getRightPanel().removeAll();
		uiMainPanel.getRightPanel().add(panel, BorderLayout.CENTER);
		uiMainPanel.getMainPanel().updateUI();
	}
	
	
}
