package hr.taltalix.mjenjacnicaFiskal.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hr.taltalix.mjenjacnicaFiskal.model.data.Mjenjacnica;
import hr.taltalix.mjenjacnicaFiskal.model.data.PoslovniProstor;
import hr.taltalix.mjenjacnicaFiskal.model.data.Racun;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.PoslovniProstorDataService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.RacunDataServiceTestImpl;
import hr.taltalix.print.izvjestaji.IzvjestajRacuniByNacinNaplate;

import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * Izvještaji date checks, without the database. Runs headless only: there each message dialog
 * (JOptionPane) throws HeadlessException instead of waiting for a click.
 */
public class UiIzvjestajiControllerTest {

    private final SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
    private final List<Date> upiti = new ArrayList<>();
    private UiIzvjestajiPanel panel;

    @Before
    public void setUp() throws Exception {
        Assume.assumeTrue(GraphicsEnvironment.isHeadless());
        final PoslovniProstor poslovniProstor = new PoslovniProstor();
        poslovniProstor.setDatumFiskalizacije(format.parse("01.03.2013"));
        PoslovniProstorDataService poslovniProstorDataService = new PoslovniProstorDataService() {
            public PoslovniProstor find() { return poslovniProstor; }
            public void save(PoslovniProstor p) { }
            public boolean postojeRacuniZaPoslovniProstor() { return false; }
            public Mjenjacnica getMjenjacnica() { return null; }
        };
        RacunDataServiceTestImpl racunDataService = new RacunDataServiceTestImpl() {
            @Override
            public List<Racun> findByDate(Date datum) {
                upiti.add(datum);
                return new ArrayList<>();
            }
        };
        panel = new UiIzvjestajiPanel();
        new UiIzvjestajiController(panel, racunDataService)
                .init(null, racunDataService, poslovniProstorDataService, new IzvjestajRacuniByNacinNaplate());
    }

    @Test
    public void razdobljeSePrihvacaTekOdDatumaFiskalizacijeIOdPrijeDo() throws Exception {
        assertTrue(klikniRacuni("10.03.2013", "05.03.2013"));
        assertTrue(klikniRacuni("28.02.2013", "05.03.2013"));
        assertEquals(0, upiti.size());

        // Accepted: each day is queried; no bills, so the info message follows.
        assertTrue(klikniRacuni("01.03.2013", "02.03.2013"));
        assertEquals(2, upiti.size());
        assertEquals(format.parse("02.03.2013"), upiti.get(1));
    }

    /** Clicks Računi with the given range; true when a message dialog was shown. */
    private boolean klikniRacuni(String od, String doDatuma) throws Exception {
        panel.getDateChooserOd().setDate(format.parse(od));
        panel.getDateChooserDo().setDate(format.parse(doDatuma));
        try {
            panel.getRacuniButton().doClick();
            return false;
        } catch (HeadlessException e) {
            return true;
        }
    }
}
