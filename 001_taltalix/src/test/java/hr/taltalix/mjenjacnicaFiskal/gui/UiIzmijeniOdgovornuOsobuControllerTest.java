/*
 * Drives the edit dialog for a responsible person on the event thread and uses the Poruke rule to
 * close and record message boxes. An OIB that is not exactly eleven digits must show "Neispravan
 * OIB!", leave the person unchanged and keep the dialog open. Eleven digits, or an empty OIB, must
 * be copied to the person with the active flag and close the dialog without any message.
 */
package hr.taltalix.mjenjacnicaFiskal.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hr.taltalix.Poruke;
import hr.taltalix.mjenjacnicaFiskal.model.data.OdgovornaOsoba;

import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

public class UiIzmijeniOdgovornuOsobuControllerTest {

    @Rule
    public final Poruke poruke = new Poruke();

    @Test
    public void oibThatIsNotElevenDigitsIsRefusedAndTheDialogStaysOpen() throws Exception {
        // Ten digits fails on length; eleven characters with a letter fails on the digits-only
        // rule.
        for (String oib : new String[] {"1234567890", "1234567890a"}) {
            // OIB empty and inactive, so any change made by the controller would show in the
            // assertions.
            OdgovornaOsoba osoba = new OdgovornaOsoba("1", "Ana Anić", "", "", false);
            JDialog dialog = potvrdi(osoba, oib);
            assertEquals(oib, "", osoba.getOib());
            assertFalse(oib, osoba.isAktivan());
            assertTrue(oib, dialog.isDisplayable());
            dialog.dispose();
        }
        List<String> shown = poruke.uzmi();
        // One message per refused OIB: two in all.
        assertEquals(2, shown.size());
        assertTrue(shown.get(0).startsWith("Neispravan OIB!"));
    }

    @Test
    public void elevenDigitsOrNoOibIsTakenAndClosesTheDialog() throws Exception {
        // An empty OIB is accepted as well as eleven digits.
        for (String oib : new String[] {"12345678901", ""}) {
            OdgovornaOsoba osoba = new OdgovornaOsoba("1", "Ana Anić", "10987654321", "", false);
            JDialog dialog = potvrdi(osoba, oib);
            assertEquals(oib, osoba.getOib());
            assertTrue(oib, osoba.isAktivan());
            assertFalse(oib, dialog.isDisplayable());
        }
        assertTrue(poruke.uzmi().isEmpty());
    }

    /**
     * Opens the edit dialog as UiOdgovorneOsobeController does, types the OIB, ticks Aktivan and
     * presses Uredu.
     */
    private JDialog potvrdi(final OdgovornaOsoba osoba, final String oib) throws Exception {
        // A one-element array lets the anonymous Runnable hand its dialog back to the caller.
        final JDialog[] dialog = new JDialog[1];
        // The whole sequence runs in one event-thread task; the modal message box raised by Uredu
        // is closed by the Poruke rule, so invokeAndWait returns.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                UiIzmijeniOdgovornuOsobuPanel panel = new UiIzmijeniOdgovornuOsobuPanel();
                // new JDialog() is not modal, so setVisible returns and the fields can be filled
                // after it.
                dialog[0] = new JDialog();
                dialog[0].add(panel.getMainPanel());
                dialog[0].setSize(350, 200);
                new UiIzmijeniOdgovornuOsobuController(panel, new UiIzmijeniOdgovornuOsobuModel(osoba),
                        dialog[0], new JTable()).init();
                dialog[0].setVisible(true);
                panel.getOibTextField().setText(oib);
                panel.getAktivanCheckBox().setSelected(true);
                panel.getUreduButton().doClick();
            }
        });
        return dialog[0];
    }
}
