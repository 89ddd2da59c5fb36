package hr.taltalix.mjenjacnicaFiskal.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import hr.taltalix.Poruke;
import hr.taltalix.mjenjacnicaFiskal.model.data.Configuration;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.ConnectionProvider;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.PoslovniProstorDataService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.PropertiesConfigurationService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.RacunDataService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.VerzijaDataService;
import hr.taltalix.stubs.office.OfficeDatabase;

import java.io.File;
import java.util.Date;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Prostori: the controller's field checks on Spremi, over a new office database wired by
 * beans-context.xml.
 */
public class UiPoslovniProstorControllerTest {

    private static final long DAN = 24 * 3600 * 1000L;

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public final Poruke poruke = new Poruke();

    private ClassPathXmlApplicationContext context;
    private PoslovniProstorDataService prostori;
    private UiPoslovniProstorPanel panel;

    @Before
    public void setUp() throws Exception {
        context = new ClassPathXmlApplicationContext("beans-context.xml");
        File baza = new File(folder.getRoot(), "MJE3.mdb");
        OfficeDatabase.create(baza);
        Configuration configuration = context.getBean(PropertiesConfigurationService.class).findConfiguration();
        configuration.setMje3Database(baza.getPath());
        prostori = context.getBean(PoslovniProstorDataService.class);
        panel = new UiPoslovniProstorPanel();
        new UiPoslovniProstorController(panel, context.getBean(PropertiesConfigurationService.class), prostori).init();
        // the office's data fill the rest of the form
        panel.getOznakaPoslovnogProstoraTextField().setText("PP1");
        panel.getOznakaNaplatnogUredajaTextField().setText("1");
        panel.getDatumPocetkaFiskalizacijeJDateChooser().setDate(new Date(System.currentTimeMillis() - 2 * DAN));
    }

    @After
    public void tearDown() throws Exception {
        context.getBean(ConnectionProvider.class).getConnection().close();
        context.close();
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
        assertNull(prostori.find().getDatumFiskalizacije());

        assertEquals("Prostor je uspješno spremljen.", spremi());
        assertEquals("PP1", prostori.find().getOznakaPoslovnogProstora());
    }

    @Test
    public void onceBillsAreNumberedTheDateOibAndLabelsStay() throws Exception {
        context.getBean(VerzijaDataService.class).executeAndUpdate();
        assertEquals("Prostor je uspješno spremljen.", spremi());
        context.getBean(RacunDataService.class).findLastOne(); // numbers the office's sample bills

        Date datum = panel.getDatumPocetkaFiskalizacijeJDateChooser().getDate();
        panel.getDatumPocetkaFiskalizacijeJDateChooser().setDate(new Date(datum.getTime() - DAN));
        assertTrue(spremi().contains("Postoje računi! Ne može se mijenjati datum!"));
        panel.getDatumPocetkaFiskalizacijeJDateChooser().setDate(datum);
        Object[][] slucajevi = {
                {panel.getOibProstoraTextField(), "12345678903", "OIB nije dozvoljeno mijenjati."},
                {panel.getOznakaPoslovnogProstoraTextField(), "PP2", "Poslovni prostor nije dozvoljeno mijenjati."},
                {panel.getOznakaNaplatnogUredajaTextField(), "2", "Naplatni uređaj nije dozvoljeno mijenjati."}};
        odbijeno(slucajevi);

        panel.getUlicaTextField().setText("Ilica");
        panel.getKucniBrojTextField().setText("14");
        assertEquals("Prostor je uspješno spremljen.", spremi());
        assertEquals("14", prostori.find().getKucniBroj());
    }

    /** Each field value in turn (the others as they are) is refused on Spremi with its message. */
    private void odbijeno(Object[][] slucajevi) throws Exception {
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
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                panel.getSpremiButton().doClick();
            }
        });
        List<String> shown = poruke.uzmi();
        assertEquals(shown.toString(), 1, shown.size());
        return shown.get(0);
    }
}
