/*
 * Builds the receipt-list screen. It creates the panel, loads the business premises once through
 * its data service, gives that object and the other services to a new controller, and runs init so
 * the listeners and the first table load are in place. It then returns the panel's main component.
 */
package hr.taltalix.mjenjacnicaFiskal.gui;

import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.PoslovniProstorDataService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.PropertiesConfigurationService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.RacunDataService;
import hr.taltalix.print.RacunReportPrinter;

import javax.swing.JPanel;

public class UiPopisRacunaFactory {
	/**
	 * Private, so the class is used only through its static factory method.
	 */
	private UiPopisRacunaFactory(){		
	}
	
	public static JPanel createPopisRacunaPanel(PropertiesConfigurationService propertiesConfigurationService, RacunDataService racunDataService, RacunReportPrinter racunReportPrinter, PoslovniProstorDataService poslovniProstorDataService)
	{
		UiPopisRacunaPanel uiPopisRacunaPanel = new UiPopisRacunaPanel();
		UiPopisRacunaController uiPopisRacunaController = new UiPopisRacunaController(uiPopisRacunaPanel, propertiesConfigurationService, racunDataService, racunReportPrinter, poslovniProstorDataService.find());
		uiPopisRacunaController.init();
		return uiPopisRacunaPanel.getMainPanel();
	}
}
