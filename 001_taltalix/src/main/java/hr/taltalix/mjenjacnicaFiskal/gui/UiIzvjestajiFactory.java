/*
 * Builds the reports panel by creating the view and a controller bound to it, then returns only
 * the view's main panel. After that, the controller is reached only through the listeners that
 * init registers on the buttons.
 */
package hr.taltalix.mjenjacnicaFiskal.gui;

import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.PoslovniProstorDataService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.PropertiesConfigurationService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.RacunDataService;
import hr.taltalix.print.izvjestaji.IzvjestajPrinter;

import javax.swing.JPanel;

public class UiIzvjestajiFactory {

    private UiIzvjestajiFactory() {
    }

    /**
     * Creates panel for a reports dialog where reports can be printed
     * @param propertiesConfigurationService
     * @param racunDataService
     * @param poslovniProstorDataService
     * @param izvjestajPrinter
     * @return JPanel
     */
    public static JPanel createIzvjestajiPanel(PropertiesConfigurationService propertiesConfigurationService, RacunDataService racunDataService, PoslovniProstorDataService poslovniProstorDataService, IzvjestajPrinter izvjestajPrinter) {

        UiIzvjestajiPanel uiIzvjestajiPanel = new UiIzvjestajiPanel();
        UiIzvjestajiController uiIzvjestajiController = new UiIzvjestajiController(uiIzvjestajiPanel, racunDataService);

        // Must run before the panel is returned, because it sets both date choosers to today and
        // adds the button listeners. The printer must be an IzvjestajRacuniByNacinNaplate, since
        // init casts it to that type.
        uiIzvjestajiController.init(propertiesConfigurationService, racunDataService, poslovniProstorDataService, izvjestajPrinter);

        return uiIzvjestajiPanel.getMainPanel();
    }
}
