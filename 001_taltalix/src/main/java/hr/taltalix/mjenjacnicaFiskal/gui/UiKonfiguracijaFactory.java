/*
 * Builds the configuration panel and its controller, and calls `init` so the fields are filled and
 * the listeners attached before the returned main panel is shown. The private constructor prevents
 * instantiation.
 */
package hr.taltalix.mjenjacnicaFiskal.gui;

import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.PropertiesConfigurationService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.VerzijaDataService;

import javax.swing.JPanel;

public class UiKonfiguracijaFactory {

	private UiKonfiguracijaFactory() {
	}
	
	public static JPanel createKonfiguracijaPanel(PropertiesConfigurationService configurationService, VerzijaDataService verzijaDataService){
		UiKonfiguracijaPanel uiKonfiguracijaPanel = new UiKonfiguracijaPanel();
		UiKonfiguracijaController uiKonfiguracijaController = new UiKonfiguracijaController(uiKonfiguracijaPanel, configurationService, verzijaDataService);
		uiKonfiguracijaController.init();
		return uiKonfiguracijaPanel.getMainPanel();
	}
	
}
