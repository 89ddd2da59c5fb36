/*
 * Runs the server's batch end to end. setUp points the configuration at a local fiscal service,
 * prints to screen and saves an active operator with an OIB, then swaps the tray icon changer for
 * one that records each colour and counts down a latch. Each test books a transaction through
 * proknjiziIObradi, which arms a fresh latch, calls process, waits for an icon call that ends the
 * batch, and reads the bill back by its serial number. The tests check the result on success, on a
 * service error and on a reply carrying another message's id.
 */
package hr.taltalix.mjenjacnicaFiskal.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import hr.taltalix.Poruke;
import hr.taltalix.Program;
import hr.taltalix.mjenjacnicaFiskal.model.data.Configuration;
import hr.taltalix.mjenjacnicaFiskal.model.data.FiskalLog;
import hr.taltalix.mjenjacnicaFiskal.model.data.OdgovornaOsoba;
import hr.taltalix.mjenjacnicaFiskal.model.data.PrintOptions;
import hr.taltalix.mjenjacnicaFiskal.model.data.Racun;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.ConfigurationService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.OdgovornaOsobaDataService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.RacunDataService;
import hr.taltalix.stubs.FiskalServis;
import hr.taltalix.stubs.office.OfficeDatabase;
import hr.taltalix.traysupport.application.TrayIconChanger;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * The server's batch (behind the licence check) on a new office database and the stand-in fiscal
 * service, wired by beans-context.xml.
 */
public class Mje3FServerTest {

    @Rule
    public final Program program = new Program();

    /**
     * The tests read the messages shown to the user from this rule with uzmi.
     */
    @Rule
    public final Poruke poruke = new Poruke();

    private FiskalServis servis;
    private Mje3FServer server;
    private RacunDataService racunDataService;
    /**
     * Icon colours in the order the batch set them; the asserts expect a single entry per batch.
     */
    private final List<String> ikone = new ArrayList<String>();
    /**
     * Replaced before every batch because a latch reaches zero only once. The anonymous changer
     * reads this field at call time, so it always counts down the current latch.
     */
    private CountDownLatch gotovo;

    @Before
    public void setUp() throws Exception {
        // The configuration below takes the port the service reports rather than a fixed one.
        servis = FiskalServis.start(0);
        Configuration configuration = program.get(ConfigurationService.class).findConfiguration();
        configuration.setFiskalServer("127.0.0.1");
        configuration.setPortFiskalServera(servis.getPort());
        configuration.setPrintOptions(PrintOptions.SCREEN);
        configuration.setPeriod(0);
        program.readyToFiscalise();
        program.get(OdgovornaOsobaDataService.class)
                .save(new OdgovornaOsoba("M1", "Ana Anić", "12345678903", "ana", true));

        racunDataService = program.get(RacunDataService.class);
        server = program.get(Mje3FServer.class);
        // Both overrides only record the colour and release the latch, which makes the icon call
        // the signal that a batch has ended.
        server.setTrayIconChanger(new TrayIconChanger(null) {
            public void setRedTrayIcon() {
                ikone.add("red");
                gotovo.countDown();
            }

            public void setDefaultTrayIcon() {
                ikone.add("default");
                gotovo.countDown();
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        servis.stop();
    }

    /** Books a transaction "now" as the office program does and runs one batch to its end. */
    private Racun proknjiziIObradi(String odgovornaOsoba) throws Exception {
        // Books type P for 100 USD at rate 0.92 under the given operator id, and returns the
        // serial number used to find the bill afterwards.
        String serijskiBroj = OfficeDatabase.book(program.connection(), "P",
                LocalDateTime.now(), new BigDecimal("100"), "USD", new BigDecimal("0.92"), odgovornaOsoba);
        gotovo = new CountDownLatch(1);
        server.process();
        // A false result means neither icon setter ran within 60 seconds.
        assertTrue("batch did not end", gotovo.await(60, TimeUnit.SECONDS));
        return racunDataService.findBySerial(serijskiBroj);
    }

    @Test
    public void aNewTransactionIsNumberedFiscalisedPrintedAndCounted() throws Exception {
        Racun racun = proknjiziIObradi("M1");

        // On this database the new transaction becomes bill 1. The JIR is expected as a
        // 36-character lowercase UUID and the protective code as 32 lowercase hex digits.
        assertEquals("1", racun.getRedniBrojRacuna());
        assertTrue(racun.getJir(), racun.getJir().matches("[0-9a-f-]{36}"));
        assertTrue(racun.getZastitniKod(), racun.getZastitniKod().matches("[0-9a-f]{32}"));
        // On success the only message shown is the report preview, and the bill counts exactly one
        // print.
        assertEquals("[Pregled izvje\u0161taja]", poruke.uzmi().toString());
        assertEquals(Integer.valueOf(1), racun.getBrIspisa());
        assertEquals("FISKALIZIRAN", log().getOpisGreske());
        assertEquals("[default]", ikone.toString());
    }

    /** An operator saved with no OIB (Odgovorne osobe takes an empty one): the service refuses the bill. */
    @Test
    public void aServiceErrorIsLoggedWithItsCodeAndShown() throws Exception {
        // This second operator has an empty OIB, so the service rejects any bill booked under M2.
        program.get(OdgovornaOsobaDataService.class).save(new OdgovornaOsoba("M2", "Marko Marić", "", "", true));

        Racun racun = proknjiziIObradi("M2");

        // A refused bill keeps an empty JIR, not null as with a mismatched reply, and it is never
        // printed.
        assertEquals("", racun.getJir());
        assertEquals("S001", log().getSifraGreske());
        List<String> shown = poruke.uzmi();
        assertEquals(1, shown.size());
        // The single message starts with the service's error code and names the operator's OIB.
        assertTrue(shown.get(0), shown.get(0).startsWith("Sifra greske: S001") && shown.get(0).contains("OIB operatera"));
        assertEquals(Integer.valueOf(0), racun.getBrIspisa());
        assertEquals("[red]", ikone.toString());
    }

    @Test
    public void aReplyForAnotherMessageIsNotTaken() throws Exception {
        // The relay binds to port 0 on the local host, so the system picks a free port. It
        // forwards each request body to the fiscal service and returns the reply with its IdPoruke
        // replaced by a random UUID, so the reply no longer matches the request.
        HttpServer relej = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        relej.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                HttpURLConnection veza = (HttpURLConnection) new URL("http://127.0.0.1:" + servis.getPort() + "/").openConnection();
                veza.setDoOutput(true);
                veza.getOutputStream().write(exchange.getRequestBody().readAllBytes());
                byte[] odgovor = new String(veza.getInputStream().readAllBytes(), StandardCharsets.UTF_8)
                        .replaceAll("<IdPoruke>[^<]*</IdPoruke>", "<IdPoruke>" + UUID.randomUUID() + "</IdPoruke>")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, odgovor.length);
                exchange.getResponseBody().write(odgovor);
                exchange.close();
            }
        });
        relej.start();
        // Only the configured port changes, so the server sends to the relay instead of the
        // service.
        program.get(ConfigurationService.class).findConfiguration().setPortFiskalServera(relej.getAddress().getPort());
        try {
            Racun racun = proknjiziIObradi("M1");

            // With a mismatched id the bill keeps a null JIR and protective code. The mismatch
            // text is both logged and shown, and the icon turns red.
            assertNull(racun.getJir());
            assertNull(racun.getZastitniKod());
            assertEquals("Id poruke nije isti", log().getOpisGreske());
            assertEquals("[Id poruke nije isti]", poruke.uzmi().toString());
            assertEquals("[red]", ikone.toString());
        } finally {
            // stop(0) closes the relay without waiting for open exchanges.
            relej.stop(0);
        }
    }

    /** The one fiscal log row of today. */
    private FiskalLog log() {
        List<FiskalLog> log = racunDataService.findLogByDate(new Date());
        // Fails unless exactly one log row carries today's date, so each test's batch must write a
        // single log row.
        assertEquals(1, log.size());
        return log.get(0);
    }
}
