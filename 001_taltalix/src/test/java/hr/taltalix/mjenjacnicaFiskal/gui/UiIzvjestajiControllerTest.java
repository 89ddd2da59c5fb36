/*
 * Checks the date range checks behind the Računi button with fake services and no database. The
 * fiscalisation start date is fixed at 01.03.2013. findByDate records every date it is asked for
 * and returns no bills, so an accepted range always ends with the "no bills" message. Dates are
 * set on the choosers, the button is clicked on the event thread, and the single message box is
 * read back through the Poruke rule.
 */
package hr.taltalix.mjenjacnicaFiskal.gui;

import static org.junit.Assert.assertEquals;

import hr.taltalix.Poruke;
import hr.taltalix.mjenjacnicaFiskal.model.data.Mjenjacnica;
import hr.taltalix.mjenjacnicaFiskal.model.data.PoslovniProstor;
import hr.taltalix.mjenjacnicaFiskal.model.data.Racun;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.PoslovniProstorDataService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.RacunDataServiceTestImpl;
import hr.taltalix.print.izvjestaji.IzvjestajRacuniByNacinNaplate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * Izvještaji date checks, without the database.
 */
public class UiIzvjestajiControllerTest {

    @Rule
    public final Poruke poruke = new Poruke();

    /**
     * Day-precision format; parsed dates fall at 00:00 local time.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Every date findByDate is asked for, in order; it shows which days the controller queried.
     */
    private final List<Date> upiti = new ArrayList<>();
    private UiIzvjestajiPanel panel;

    @Before
    public void setUp() throws Exception {
        final PoslovniProstor poslovniProstor = new PoslovniProstor();
        poslovniProstor.setDatumFiskalizacije(format.parse("01.03.2013"));
        // Only find() matters; it returns the premises whose fiscalisation date is 01.03.2013.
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
        // init is passed null as its first argument; it still wires these fakes.
        new UiIzvjestajiController(panel, racunDataService)
                .init(null, racunDataService, poslovniProstorDataService, new IzvjestajRacuniByNacinNaplate());
    }

    @Test
    public void razdobljeSePrihvacaTekOdDatumaFiskalizacijeIOdPrijeDo() throws Exception {
        // 10.03 to 05.03 ends before it starts; 28.02 is before the fiscalisation start. Neither
        // reaches findByDate.
        assertEquals("Razdoblje nije ispravno!", klikniRacuni("10.03.2013", "05.03.2013"));
        assertEquals("Datum treba biti veći od datuma početka fiskalizacije!", klikniRacuni("28.02.2013", "05.03.2013"));
        assertEquals(0, upiti.size());

        // Accepted: each day is queried; no bills, so the info message follows.
        assertEquals("Ne postoje računi za to razdoblje", klikniRacuni("01.03.2013", "02.03.2013"));
        // 01.03 to 02.03 queries two days, one call per day, and the second call is for 02.03.
        assertEquals(2, upiti.size());
        assertEquals(format.parse("02.03.2013"), upiti.get(1));
    }

    @Test
    public void doDatumSeUzimaCijeliIKadOdNosiVrijeme() throws Exception {
        // "Od" as set in init (today, with the time), "Do" typed (the same day, 00:00).
        Date od = new SimpleDateFormat("dd.MM.yyyy HH:mm").parse("12.12.2026 14:30");
        // "Od" is 12.12.2026 14:30 and "Do" is 12.12.2026 00:00, earlier than "Od" by the clock.
        // The range is still accepted and that day is queried once, with "Od" passed on as given,
        // time included.
        assertEquals("Ne postoje računi za to razdoblje", klikniRacuni(od, format.parse("12.12.2026")));
        assertEquals(1, upiti.size());
        assertEquals(od, upiti.get(0));
    }

    /** Clicks Računi with the given range; the message it shows. */
    private String klikniRacuni(String od, String doDatuma) throws Exception {
        return klikniRacuni(format.parse(od), format.parse(doDatuma));
    }

    /**
     * The choosers are set from the test thread; only the click runs on the event thread.
     */
    private String klikniRacuni(Date od, Date doDatuma) throws Exception {
        panel.getDateChooserOd().setDate(od);
        panel.getDateChooserDo().setDate(doDatuma);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                panel.getRacuniButton().doClick();
            }
        });
        List<String> shown = poruke.uzmi();
        // Exactly one message must appear; the list is shown if not.
        assertEquals(shown.toString(), 1, shown.size());
        return shown.get(0);
    }
}
