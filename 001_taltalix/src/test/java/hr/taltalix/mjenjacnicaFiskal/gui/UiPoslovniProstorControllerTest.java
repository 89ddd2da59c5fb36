/*
 * Checks the premises form's field checks on Spremi, over a new office database from the Program
 * rule. Each form starts from the office's data with label PP1, device 1 and a start date two days
 * back. Each refused value must show its message and save nothing, and the valid form must save.
 * Once bills are numbered, the start date, OIB, premises label and device label must stay fixed
 * while the address can still change.
 */
package hr.taltalix.mjenjacnicaFiskal.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import hr.taltalix.Poruke;
import hr.taltalix.Program;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.PoslovniProstorDataService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.PropertiesConfigurationService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.RacunDataService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.VerzijaDataService;

import java.util.Date;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * Prostori: the controller's field checks on Spremi, over a new office database wired by
 * beans-context.xml.
 */
public class UiPoslovniProstorControllerTest {

    /**
     * Milliseconds in one day: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAN = 24 * 3600 * 1000L;

    @Rule
    public final Program program = new Program();

    @Rule
    public final Poruke poruke = new Poruke();

    private PoslovniProstorDataService prostori;
    private UiPoslovniProstorPanel panel;

    @Before
    public void setUp() throws Exception {
        prostori = program.get(PoslovniProstorDataService.class);
        panel = new UiPoslovniProstorPanel();
        new UiPoslovniProstorController(panel, program.get(PropertiesConfigurationService.class), prostori).init();
        // the office's data fill the rest of the form
        panel.getOznakaPoslovnogProstoraTextField().setText("PP1");
        panel.getOznakaNaplatnogUredajaTextField().setText("1");
        // Two days back, so the second case can move it one more day back.
        panel.getDatumPocetkaFiskalizacijeJDateChooser().setDate(new Date(System.currentTimeMillis() - 2 * DAN));
    }

    @Test
    public void malformedFieldsAreRefusedAndNothingIsSaved() throws Exception {
        Object[][] slucajevi = {
                {panel.getOibProstoraTextField(), "6943515153", "OIB mora imati 11 znakova."},
                {panel.getOibProstoraTextField(), "6943515153O", "OIB mora sadržavati samo brojeve"},
                {panel.getKucniBrojTextField(), "12a", "Kućni broj mora sadržavati samo brojeve."},
                {panel.getKucniBrojDodatakTextField(), "abcde", "može imati najviše 4 znaka."},
                {panel.getOznakaNaplatnogUredajaTextField(), "01", "ne smije započeti sa nulom"},
                {panel.getOznakaPoslovnogProstoraTextField(), "PP-1", "Ne smije sadržavati posebne znakove."}};
        odbijeno(slucajevi);
        // The fiscalisation date is still null, so none of the refused saves reached the database.
        assertNull(prostori.find().getDatumFiskalizacije());

        assertEquals("Prostor je uspješno spremljen.", spremi());
        assertEquals("PP1", prostori.find().getOznakaPoslovnogProstora());
    }

    @Test
    public void onceBillsAreNumberedTheDateOibAndLabelsStay() throws Exception {
        // Upgrades the database the way the server does before it works with it.
        program.get(VerzijaDataService.class).executeAndUpdate();
        assertEquals("Prostor je uspješno spremljen.", spremi());
        // Numbering the sample bills is what makes bills exist for these premises.
        program.get(RacunDataService.class).findLastOne(); // numbers the office's sample bills

        Date datum = panel.getDatumPocetkaFiskalizacijeJDateChooser().getDate();
        // One day earlier than the saved date, which is refused now that bills exist.
        panel.getDatumPocetkaFiskalizacijeJDateChooser().setDate(new Date(datum.getTime() - DAN));
        assertTrue(spremi().contains("Postoje računi! Ne može se mijenjati datum!"));
        // The saved date is restored first, so the cases that follow fail only on their own field.
        panel.getDatumPocetkaFiskalizacijeJDateChooser().setDate(datum);
        Object[][] slucajevi = {
                {panel.getOibProstoraTextField(), "12345678903", "OIB nije dozvoljeno mijenjati."},
                {panel.getOznakaPoslovnogProstoraTextField(), "PP2", "Poslovni prostor nije dozvoljeno mijenjati."},
                {panel.getOznakaNaplatnogUredajaTextField(), "2", "Naplatni uređaj nije dozvoljeno mijenjati."}};
        odbijeno(slucajevi);

        // Address fields stay editable; the house number 14 is read back from the database.
        panel.getUlicaTextField().setText("Ilica");
        panel.getKucniBrojTextField().setText("14");
        assertEquals("Prostor je uspješno spremljen.", spremi());
        assertEquals("14", prostori.find().getKucniBroj());
    }

    /** Each field value in turn (the others as they are) is refused on Spremi with its message. */
    private void odbijeno(Object[][] slucajevi) throws Exception {
        // Each case puts one bad value into one field, expects its message, then restores the
        // field's previous text so the next case starts from a valid form.
        for (Object[] slucaj : slucajevi) {
            JTextField polje = (JTextField) slucaj[0];
            String ispravno = polje.getText();
            polje.setText((String) slucaj[1]);
            String poruka = spremi();
            assertTrue(poruka, poruka.contains((String) slucaj[2]));
            polje.setText(ispravno);
        }
    }

    /** Presses Spremi; the one message it shows. */
    private String spremi() throws Exception {
        // The click runs on the event thread; the modal message box it opens is closed by the
        // Poruke rule.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                panel.getSpremiButton().doClick();
            }
        });
        List<String> shown = poruke.uzmi();
        // Exactly one message per click; the list is shown if not.
        assertEquals(shown.toString(), 1, shown.size());
        return shown.get(0);
    }
}
