/*
 * Fills the compiled bill report with a RacunData's parameters and reads the result back as text
 * and images. One test fills a fiscalised bill whose QR code is a valid PNG. It checks the JIR,
 * protective code, title and amounts, and that an image was rendered. The other fills a storno
 * bill whose QR Base64 is not an image, then a bill with no QR at all. tekst turns every text
 * element into one line and is shared with the list report test, and imaSliku looks on page one
 * for an image element with a renderer.
 */
package hr.taltalix.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Date;

import javax.imageio.ImageIO;

import net.sf.jasperreports.engine.JRPrintImage;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

/**
 * Fills reports/MjenjacnicaRacunReport.jasper (built from src/main/reports) with RacunData's parameters, as
 * ReportPrinterFactory does.
 */
public class MjenjacnicaRacunReportTest {

    private static final String JIR = "6d9f2c1e-47b0-4a3c-9f0e-2b8a7c5d1e34";

    @Test
    public void fiskaliziraniRacunSJirZkiIQrKodom() throws Exception {
        // A blank 40x40 RGB image is enough, since only its PNG bytes, Base64-encoded, go into the
        // bill.
        BufferedImage qr = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(qr, "png", png);

        JasperPrint print = fill(racun(false, Base64.encodeBase64String(png.toByteArray())));

        assertEquals(1, print.getPages().size());
        String tekst = tekst(print);
        assertTrue(tekst, tekst.contains(JIR));
        assertTrue(tekst, tekst.contains("0a1b2c3d4e5f60718293a4b5c6d7e8f9"));
        assertTrue(tekst, tekst.contains("RAČUN") && !tekst.contains("STORNO"));
        // The report combines 15, PP1 and 1 into 15/PP1/1 and prints each amount with its currency
        // after it, such as 1.234,50 HRK and 160 EUR.
        assertTrue(tekst, tekst.contains("15/PP1/1") && tekst.contains("1.234,50 HRK") && tekst.contains("160 EUR"));
        assertTrue(imaSliku(print));
    }

    @Test
    public void stornoBezQrSlike() throws Exception {
        // Base64 of bytes that are no image: ImageIO gives null, so the QRCode parameter is null.
        JasperPrint print = fill(racun(true, Base64.encodeBase64String("nije slika".getBytes())));

        String tekst = tekst(print);
        assertTrue(tekst, tekst.contains("STORNO RAČUNA") && tekst.contains(JIR));
        // RAČUN alone on a line is the plain title; on a storno bill the title reads STORNO
        // RAČUNA, so that line must not appear.
        assertFalse(tekst, tekst.contains("RAČUN\n"));
        // a bill with no QR code at all (a QR request that failed) prints without the image
        assertTrue(tekst(fill(racun(false, null))).contains(JIR));
    }

    private RacunData racun(boolean storno, String qrCode) {
        // The arguments are positional; only storno and qrCode differ between the tests, so every
        // other printed field stays fixed.
        return new RacunData("Mjenjačnica Kuna d.o.o.\nIlica 1, Zagreb", "Hvala na posjeti", "15", "P-15",
                "12345678901", new Date(), "Ana Anić", "Gotovina", "Prodaja strane gotovine", "1.234,50",
                "1.234,50", "1 provizija", "12,35", "HRK", "1.234,50", "160", "7,5", "EUR", JIR,
                "0a1b2c3d4e5f60718293a4b5c6d7e8f9", null, "PP1", "1", storno, "1", qrCode);
    }

    private JasperPrint fill(RacunData racunData) throws Exception {
        // The path is relative to the working directory, so tests must run where reports/ holds
        // the compiled file.
        JasperReport report = (JasperReport) JRLoader.loadObjectFromFile("reports/MjenjacnicaRacunReport.jasper");
        // Filled from the parameter map alone, using the two-argument fillReport.
        return JasperFillManager.fillReport(report, racunData.getParameters());
    }

    /** The report's text, element by element, a line each. */
    public static String tekst(JasperPrint print) {
        StringBuilder tekst = new StringBuilder();
        for (JRPrintPage page : print.getPages()) {
            for (Object element : page.getElements()) {
                if (element instanceof JRPrintText) {
                    // The newline after each element lets asserts match a whole field, or
                    // consecutive fields, exactly.
                    tekst.append(((JRPrintText) element).getFullText()).append('\n');
                }
            }
        }
        return tekst.toString();
    }

    private boolean imaSliku(JasperPrint print) {
        for (Object element : print.getPages().get(0).getElements()) {
            // An image element with a null renderer draws nothing, so only one that has a renderer
            // counts.
            if (element instanceof JRPrintImage && ((JRPrintImage) element).getRenderer() != null) {
                return true;
            }
        }
        return false;
    }
}
