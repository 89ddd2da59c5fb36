/*
 * Sends bills through IIIFiskalClient to a local FiskalServis stub and checks what comes back. The
 * stub starts once for the class and is stopped after all cases. Each bill is built by racun(),
 * which varies only the taxpayer's OIB. One case checks a good bill, one a malformed OIB, and one
 * the online check against a running stub and against a port whose stub has been stopped.
 */
package hr.taltalix.fiskalizacija;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hr.taltalix.stubs.FiskalServis;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class IIIFiskalClientTest {

    private static FiskalServis servis;
    private static IIIFiskalClient client;

    @BeforeClass
    public static void startServis() throws Exception {
        // Port 0 is requested and the client is pointed at the port the stub reports, so no fixed
        // port has to be free.
        servis = FiskalServis.start(0);
        client = new IIIFiskalClient("127.0.0.1", servis.getPort());
    }

    @AfterClass
    public static void stopServis() {
        servis.stop();
    }

    /**
     * Everything except the taxpayer OIB is fixed, so a case changes only the value that decides
     * whether the stub accepts the bill.
     */
    private static IIIFiskalniRacun racun(String oibObveznika) {
        Racun racun = new Racun(new Date(), 17, new BigDecimal("250.5"), "12345678903", false, null);
        Kasa kasa = new Kasa(oibObveznika, Boolean.TRUE, "MJ1", "1");
        return IIIFiskalniRacun.createNewFiskalniRacun(racun, kasa, "G");
    }

    @Test
    public void billGetsJirAndZkiForItsOwnMessage() {
        IIIFiskalniRacun racun = racun("98765432106");

        IIIFiskalResponse odgovor = client.posaljiFiskalniRacun(racun);

        assertEquals(racun.getIdPoruke(), odgovor.getIdPoruke());
        assertFalse(odgovor.isErrorResponse());
        // A JIR is 36 characters of lowercase hex and dashes (UUID form); a ZKI is 32 lowercase
        // hex characters.
        assertTrue(odgovor.getJir(), odgovor.getJir().matches("[0-9a-f-]{36}"));
        assertTrue(odgovor.getZastitniKod(), odgovor.getZastitniKod().matches("[0-9a-f]{32}"));
        assertEquals("FISKALIZIRAN", odgovor.getPoruka());
    }

    @Test
    public void billWithBadOibGetsErrorCodeAndNoJir() {
        // Ten digits, one short of an OIB, so the stub must refuse the bill.
        IIIFiskalniRacun racun = racun("9876543210");

        IIIFiskalResponse odgovor = client.posaljiFiskalniRacun(racun);

        assertEquals(racun.getIdPoruke(), odgovor.getIdPoruke());
        assertTrue(odgovor.isErrorResponse());
        assertEquals("S001", odgovor.getSifraGreske());
        // An error reply carries an empty JIR, not null.
        assertEquals("", odgovor.getJir());
        assertTrue(odgovor.getPoruka(), odgovor.getPoruka().contains("OIB"));
    }

    @Test
    public void onlineCheckFollowsTheService() throws Exception {
        assertTrue(client.isAllServicesOnline());
        assertEquals("<br/>I3fiskal service - Ok, <br/>Fiskal server PU - Ok", client.getServicesStatus());

        // Starting and then stopping a second stub gives a port where nothing listens.
        FiskalServis zaustavljen = FiskalServis.start(0);
        zaustavljen.stop();
        try {
            new IIIFiskalClient("127.0.0.1", zaustavljen.getPort()).isIIIFiskalOnline();
            fail("servis je zaustavljen");
        } catch (IIIFiskalException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("127.0.0.1:" + zaustavljen.getPort()));
        }
    }
}
