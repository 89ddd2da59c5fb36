/*
 * Checks the text of the receipt's QR code under the Croatian locale. Until a JIR is set the link
 * carries the ZKI. Once a JIR is set it carries the JIR instead, with the same time and amount
 * either way.
 */
package hr.taltalix.fiskalizacija;

import static org.junit.Assert.assertEquals;

import hr.taltalix.mjenjacnicaFiskal.model.data.Racun;

import java.math.BigDecimal;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Test;

public class IIIFiskalQRCodeTest {

    @Test
    public void qrTextCarriesJirOrElseZkiTimeAndAmount() {
        // The default locale is saved and restored in finally, so other tests keep theirs.
        Locale locale = Locale.getDefault();
        // as Main sets it
        Locale.setDefault(new Locale("hr", "HR"));
        try {
            Racun racun = new Racun();
            // The month is zero-based, so 4 is May: 7 May 2013 14:30:59 becomes
            // datv=20130507_1430, with the seconds dropped.
            racun.setDatumVrijeme(new GregorianCalendar(2013, 4, 7, 14, 30, 59).getTime());
            racun.setNetto(new BigDecimal("12.5"));
            racun.setZastitniKod("0123456789abcdef0123456789abcdef");
            // Under the hr_HR locale, 12.5 is written with two decimals and a comma: izn=12,50.
            assertEquals("https://porezna.gov.hr/rn?zki=0123456789abcdef0123456789abcdef&datv=20130507_1430&izn=12,50",
                    IIIFiskalQRCode.createNewIIIQRCode(racun).getText());

            racun.setJir("0f3c5e2a-1b2c-4d5e-8f90-123456789abc");
            IIIFiskalQRCode qr = IIIFiskalQRCode.createNewIIIQRCode(racun);
            assertEquals("https://porezna.gov.hr/rn?jir=0f3c5e2a-1b2c-4d5e-8f90-123456789abc&datv=20130507_1430&izn=12,50",
                    qr.getText());
            assertEquals("jpeg", qr.getBitmapType());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
