/*
 * Over a new office database prepared by the Program rule, this books one exchange transaction,
 * numbers it and gives it paragon number PB-1. It then opens the bill list and asks for a new
 * paragon number. The Poruke rule closes the input dialog, which acts as cancel, so the stored
 * paragon number must stay PB-1.
 */
package hr.taltalix.mjenjacnicaFiskal.gui;

import static org.junit.Assert.assertEquals;

import hr.taltalix.Poruke;
import hr.taltalix.Program;
import hr.taltalix.mjenjacnicaFiskal.model.data.Racun;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.PoslovniProstorDataService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.PropertiesConfigurationService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.RacunDataService;
import hr.taltalix.print.RacunReportPrinter;
import hr.taltalix.stubs.office.OfficeDatabase;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

/**
 * Računi: the bill list's buttons, over a new office database wired by beans-context.xml.
 */
public class UiPopisRacunaControllerTest {

    @Rule
    public final Program program = new Program();

    @Rule
    public final Poruke poruke = new Poruke();

    @Test
    public void odustajanjeOdParagonaGaNeBrise() throws Exception {
        // The office's sample bills are deleted first, so the bill booked here is the only one in
        // the list.
        program.readyToFiscalise();
        String serijskiBroj = OfficeDatabase.book(program.connection(), "P", LocalDateTime.now(),
                new BigDecimal("100"), "USD", new BigDecimal("0.92"), "M1");
        RacunDataService racuni = program.get(RacunDataService.class);
        // Without this call the new booking has no bill number and findBySerial would not find it
        // as a bill.
        racuni.findLastOne(); // numbers the bill
        Racun racun = racuni.findBySerial(serijskiBroj);
        racun.setParagonBroj("PB-1");
        racuni.saveParagon(racun);

        final UiPopisRacunaPanel panel = new UiPopisRacunaPanel();
        new UiPopisRacunaController(panel, program.get(PropertiesConfigurationService.class), racuni,
                program.get(RacunReportPrinter.class), program.get(PoslovniProstorDataService.class).find()).init();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Row 0 is the single bill booked above.
                panel.getRacuniTable().setRowSelectionInterval(0, 0);
                panel.getUnesiParagonBlokButton().doClick(); // the rule closes the input dialog: cancel
            }
        });

        // The recorded text is the input dialog's prompt, the only dialog that opened.
        assertEquals("[Unesite paragon broj]", poruke.uzmi().toString());
        // Read again from the database, so the check covers what was stored, not the object in
        // memory.
        assertEquals("PB-1", racuni.findBySerial(serijskiBroj).getParagonBroj());
    }
}
