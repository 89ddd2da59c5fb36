/*
 * Fills the responsible-persons report and the bills-by-payment-method report through
 * IzvjestajPrinterFactory, built from their templates. Both check the output with
 * MjenjacnicaRacunReportTest.tekst, which gives one line per text element. The default locale is
 * set to hr_HR before each test and restored after it, because the asserts expect Croatian number
 * separators such as 1.234,50 and the active flag printed as Da or Ne.
 */
package hr.taltalix.print.izvjestaji;

import static hr.taltalix.print.MjenjacnicaRacunReportTest.tekst;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hr.taltalix.mjenjacnicaFiskal.model.data.OdgovornaOsoba;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import net.sf.jasperreports.engine.JasperPrint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Fills the two list reports (reports/*.jasper, built from src/main/reports) through IzvjestajPrinterFactory
 * from the program's templates.
 */
public class IzvjestajiReportTest {

    private Locale locale;

    @Before
    public void hrvatskiLocale() {
        // Main runs the program in hr_HR.
        locale = Locale.getDefault();
        Locale.setDefault(new Locale("hr", "HR"));
    }

    @After
    public void vratiLocale() {
        // The default locale is shared by the whole JVM, so without this reset it would carry over
        // into later tests.
        Locale.setDefault(locale);
    }

    @Test
    public void odgovorneOsobeJedanRedakPoOsobi() throws Exception {
        OdgovorneOsobeTemplate template = new OdgovorneOsobeTemplate("PP1", Arrays.asList(
                new OdgovornaOsoba("1", "Ana Anić", "12345678903", "x", true),
                new OdgovornaOsoba("2", "Ivo Ivić", "98765432106", "y", false)), "1", new Date());

        JasperPrint print = new IzvjestajPrinterFactory("reports/OdgovorneOsobeReport.jasper").getJasperPrint(template);

        String tekst = tekst(print);
        // Each person prints name, OIB and active flag on consecutive lines, with true shown as Da
        // and false as Ne.
        assertTrue(tekst, tekst.contains("PP1\n") && tekst.contains("Ana Anić\n12345678903\nDa\n"));
        assertTrue(tekst, tekst.contains("Ivo Ivić\n98765432106\nNe\n"));
    }

    @Test
    public void racuniZaRazdobljeSIznosimaIUkupno() throws Exception {
        // The asserts expect both period strings joined by " - " and the text 5 - 17 built from
        // the rows' numbers 17 and 5.
        RacunByNacinNaplateTemplate template = new RacunByNacinNaplateTemplate("01.03.2013", "02.03.2013", "1",
                new Date(), Arrays.asList(
                        new KonobarNaplataData("Ana Anić", "G 01.03.2013", 17, new Date(), new Date(), new BigDecimal("1234.5")),
                        new KonobarNaplataData("Ivo Ivić", "K 02.03.2013", 5, new Date(), new Date(), new BigDecimal("100"))),
                "Mjenjačnica Kuna d.o.o.", "Računi", "PP1");

        JasperPrint print = new IzvjestajPrinterFactory("reports/RacuniSredstvoNaplateByKorisnik.jasper").getJasperPrint(template);

        assertEquals(1, print.getPages().size());
        String tekst = tekst(print);
        assertTrue(tekst, tekst.contains("01.03.2013 - 02.03.2013") && tekst.contains("5 - 17"));
        // Each amount prints with two decimals in hr_HR form: 1234.5 as 1.234,50 and 100 as
        // 100,00.
        assertTrue(tekst, tekst.contains("Ana Anić\nG 01.03.2013\n1.234,50\n"));
        assertTrue(tekst, tekst.contains("Ivo Ivić\nK 02.03.2013\n100,00\n"));
        // The total is the sum of the amounts, 1234.5 + 100 = 1334.5, which prints as 1.334,50.
        assertTrue(tekst, tekst.contains("Ukupno:\n1.334,50"));
    }
}
