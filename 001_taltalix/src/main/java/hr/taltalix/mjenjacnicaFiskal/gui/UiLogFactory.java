/*
 * Assembles the log panel: creates it, attaches a controller, runs `init` so today's entries are
 * loaded and the date listener is registered, then returns the main panel. The private constructor
 * prevents instantiation.
 */
package hr.taltalix.mjenjacnicaFiskal.gui;

import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.PropertiesConfigurationService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.RacunDataService;

import javax.swing.JPanel;

public class UiLogFactory {

		
		private UiLogFactory(){
			
		}
		public static JPanel createLogPanel(PropertiesConfigurationService propertiesConfigurationService, RacunDataService racunDataService){
			UiLogPanel uiLogPanel = new UiLogPanel();
			UiLogController uiLogController = new UiLogController(uiLogPanel, propertiesConfigurationService, racunDataService);
			uiLogController.init();
			return uiLogPanel.getMainPanel();
		}
		
		
}
