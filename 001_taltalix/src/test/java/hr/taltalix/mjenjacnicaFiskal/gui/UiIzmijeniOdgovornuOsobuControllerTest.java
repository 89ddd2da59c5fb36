package hr.taltalix.mjenjacnicaFiskal.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hr.taltalix.mjenjacnicaFiskal.model.data.OdgovornaOsoba;

import java.awt.AWTEvent;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * Needs a display (xvfb-run); the controller warns through a modal JOptionPane, which the test
 * closes as soon as it opens and keeps its message.
 */
public class UiIzmijeniOdgovornuOsobuControllerTest {

    private final List<Object> poruke = new ArrayList<Object>();

    private final AWTEventListener zatvaracPoruka = new AWTEventListener() {
        public void eventDispatched(AWTEvent event) {
            if (event.getID() == WindowEvent.WINDOW_OPENED && event.getSource() instanceof JDialog) {
                JDialog dialog = (JDialog) event.getSource();
                if (dialog.getContentPane().getComponent(0) instanceof JOptionPane) {
                    poruke.add(((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage());
                    dialog.dispose();
                }
            }
        }
    };

    @Before
    public void setUp() {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        Toolkit.getDefaultToolkit().addAWTEventListener(zatvaracPoruka, AWTEvent.WINDOW_EVENT_MASK);
    }

    @After
    public void tearDown() {
        Toolkit.getDefaultToolkit().removeAWTEventListener(zatvaracPoruka);
    }

    @Test
    public void oibThatIsNotElevenDigitsIsRefusedAndTheDialogStaysOpen() throws Exception {
        for (String oib : new String[] {"1234567890", "1234567890a"}) {
            OdgovornaOsoba osoba = new OdgovornaOsoba("1", "Ana Anić", "", "", false);
            JDialog dialog = potvrdi(osoba, oib);
            assertEquals(oib, "", osoba.getOib());
            assertFalse(oib, osoba.isAktivan());
            assertTrue(oib, dialog.isDisplayable());
            dialog.dispose();
        }
        assertEquals(2, poruke.size());
        assertTrue(poruke.get(0).toString().startsWith("Neispravan OIB!"));
    }

    @Test
    public void elevenDigitsOrNoOibIsTakenAndClosesTheDialog() throws Exception {
        for (String oib : new String[] {"12345678901", ""}) {
            OdgovornaOsoba osoba = new OdgovornaOsoba("1", "Ana Anić", "10987654321", "", false);
            JDialog dialog = potvrdi(osoba, oib);
            assertEquals(oib, osoba.getOib());
            assertTrue(oib, osoba.isAktivan());
            assertFalse(oib, dialog.isDisplayable());
        }
        assertTrue(poruke.isEmpty());
    }

    /**
     * Opens the edit dialog as UiOdgovorneOsobeController does, types the OIB, ticks Aktivan and
     * presses Uredu.
     */
    private JDialog potvrdi(final OdgovornaOsoba osoba, final String oib) throws Exception {
        final JDialog[] dialog = new JDialog[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                UiIzmijeniOdgovornuOsobuPanel panel = new UiIzmijeniOdgovornuOsobuPanel();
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
