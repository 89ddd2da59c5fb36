/*
 * Builds the main window panel, then hands it and the Spring context to a controller whose `init`
 * loads the beans and wires the navigation before the panel is returned.
 */
package hr.taltalix.mjenjacnicaFiskal.gui;

import javax.swing.JPanel;

import org.springframework.context.ApplicationContext;

public class UiMainPanelFactory {

	private UiMainPanelFactory() {
	}
	
	public static JPanel createMainPanel(ApplicationContext applicationContext){
		UiMainPanel uiMainPanel = new UiMainPanel();
		UiMainPanelController uiMainPanelController = new UiMainPanelController(uiMainPanel, applicationContext);
		uiMainPanelController.init();
		return uiMainPanel.getMainPanel();
	}
	
}
