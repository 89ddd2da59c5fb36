package hr.taltalix.mjenjacnicaFiskal.gui;

import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.PoslovniProstorDataService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.PropertiesConfigurationService;

import javax.swing.JPanel;

/**
 * Tvornica za instanciranje grafičkog sučelja za upravljanje poslovnim prostorima.
 */
public class UiPoslovniProstorFactory {

    /**
     * Konstruktor onemogućen.
     */
    private UiPoslovniProstorFactory() {
    }

    /**
     * Metoda za instanciranje glavne ploče s grafičkim sučeljem za upravljanje poslovnim 
     * prostorima.
     *
     * Tvornica sama instancira i kontroler kojeg veže uz instanciranu panel.
     *
     * @param propertiesConfigurationService posrednik za perzistentnost svojstava
     * @param poslovniProstorDataService servis za upravljanje podacima o poslovnim prostorima
     * @return glavna panela 
     */
    public static JPanel createProstoriPanel(PropertiesConfigurationService propertiesConfigurationService,
                                             PoslovniProstorDataService poslovniProstorDataService) {
        // The controller gets the panel before init runs, so init can wire listeners and load data
        // into the panel's components.
        UiPoslovniProstorPanel uiPoslovniProstorPanel = new UiPoslovniProstorPanel();
        UiPoslovniProstorController uiPoslovniProstorController = new UiPoslovniProstorController(uiPoslovniProstorPanel, propertiesConfigurationService, poslovniProstorDataService);
        // init must run before the main panel is returned, or the caller receives an empty,
        // unwired panel.
        uiPoslovniProstorController.init();
        return uiPoslovniProstorPanel.getMainPanel();
    }
    
    
}
