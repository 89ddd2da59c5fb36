/*
 * Runs the configuration panel over the Program rule's beans and presses Spremi konfiguraciju,
 * which writes configuration.properties in the working folder. Before each case, the file's bytes
 * are saved and a key the panel does not know is appended. After each case, the saved bytes are
 * written back.
 */
package hr.taltalix.mjenjacnicaFiskal.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hr.taltalix.Poruke;
import hr.taltalix.Program;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.PropertiesConfigurationService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.VerzijaDataService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * Konfiguracija: Spremi konfiguraciju rewrites configuration.properties in the working folder (kept
 * and put back around each case).
 */
public class UiKonfiguracijaControllerTest {

    @Rule
    public final Program program = new Program();

    @Rule
    public final Poruke poruke = new Poruke();

    /**
     * Relative path, so the file read and rewritten is the one in the working folder.
     */
    private final Path datoteka = Paths.get("configuration.properties");
    private byte[] sadrzaj;
    private PropertiesConfigurationService postavke;
    private UiKonfiguracijaPanel panel;

    @Before
    public void setUp() throws Exception {
        sadrzaj = Files.readAllBytes(datoteka);
        // The file is read and written as ISO-8859-1, the encoding Properties uses, so its bytes
        // survive. The key napomena=ostaje is added to show that saving keeps keys the panel does
        // not manage.
        Files.write(datoteka, (new String(sadrzaj, StandardCharsets.ISO_8859_1) + "napomena=ostaje\n").getBytes(StandardCharsets.ISO_8859_1));
        postavke = program.get(PropertiesConfigurationService.class);
        panel = new UiKonfiguracijaPanel();
        new UiKonfiguracijaController(panel, postavke, program.get(VerzijaDataService.class)).init();
    }

    @After
    public void tearDown() throws Exception {
        // Puts back the exact original bytes, undoing both the appended key and anything the case
        // saved.
        Files.write(datoteka, sadrzaj);
    }

    @Test
    public void spremiZadrzavaOstalePostavke() throws Exception {
        panel.getPeriodTextField().setText("25");
        spremi();

        String zapisano = new String(Files.readAllBytes(datoteka), StandardCharsets.ISO_8859_1);
        // The new period is written, and the foreign key is still there after the rewrite.
        assertTrue(zapisano, zapisano.contains("period=25\n") && zapisano.contains("napomena=ostaje\n"));
    }

    @Test
    public void neispravanPortSeNeSprema() throws Exception {
        // The server in effect before the click, to compare with afterwards.
        String server = postavke.findConfiguration().getFiskalServer();
        panel.getServerTextField().setText("fiskal.example");
        // 80a is not a number, so the save must be refused.
        panel.getPortTextField().setText("80a");
        spremi();

        assertEquals("[Port i period moraju biti brojevi.]", poruke.uzmi().toString());
        // The refused save leaves the in-memory configuration unchanged too, not just the file.
        assertEquals(server, postavke.findConfiguration().getFiskalServer());
    }

    private void spremi() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                panel.getSpremiKonfiguracijuButton().doClick();
            }
        });
    }
}
