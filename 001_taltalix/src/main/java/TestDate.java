/*
 * Checks a date format round trip across a whole day. For 24 consecutive hours it formats the time
 * with the 24-hour pattern HH, parses it back with the 12-hour pattern hh, formats the result
 * again and prints both strings side by side for comparison.
 */
import hr.taltalix.common.utilities.DateUtilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TestDate {
    public static void main(String[] args) {

        try {
           Date datum = new Date();
           Calendar c = new GregorianCalendar();
           c.setTime(datum);
           String vrijeme = DateUtilities.getFormatted(datum, "dd.MM.yyyy HH:mm:ss");
           // The parse pattern uses hh and has no AM/PM field, unlike the HH pattern used for
           // formatting; that mismatch is exactly what the loop exercises.
           Date noviDatum = DateUtilities.getParsed(vrijeme, new SimpleDateFormat("dd.MM.yyyy hh:mm:ss"));
           String novoVrijeme = DateUtilities.getFormatted(noviDatum, "dd.MM.yyyy HH:mm:ss");
           
           for (int i = 0; i < 24; i++) {
           vrijeme = DateUtilities.getFormatted(datum, "dd.MM.yyyy HH:mm:ss");
           noviDatum = DateUtilities.getParsed(vrijeme, new SimpleDateFormat("dd.MM.yyyy hh:mm:ss"));
           novoVrijeme = DateUtilities.getFormatted(noviDatum, "dd.MM.yyyy HH:mm:ss");

            System.out.println(vrijeme + "  " + novoVrijeme);
            // Advances the calendar by one hour, so the 24 iterations cover every hour of the day
            // starting from now.
            c.add(Calendar.HOUR, 1);
            datum = c.getTime();
           }
            // Prints the instant reached after the loop, 24 hours after the start.
            System.out.println(datum);

            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
