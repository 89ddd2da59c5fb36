package hr.taltalix.common.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date formatting, parsing and comparing.
 */
public class DateUtilities {

    private static final String DATE = "dd.MM.yyyy";

    private DateUtilities() {
    }

    /**
     * @return the date in the pattern, or null for a null date
     */
    public static String getFormatted(Date date, String pattern) {
        // A new SimpleDateFormat on each call, since that class must not be shared between
        // threads.
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /**
     * @return the date as dd.MM.yyyy, or null for a null date
     */
    public static String getFormatted(Date date) {
        return getFormatted(date, DATE);
    }

    /**
     * @return the parsed date, or null for null text
     * @throws IllegalArgumentException if the text does not fit the format
     */
    public static Date getParsed(String text, SimpleDateFormat format) {
        if (text == null) {
            return null;
        }
        // The caller's format is used as given. If it is lenient, text like 32.01.2024 rolls over
        // instead of failing, and text after a valid date is ignored.
        try {
            return format.parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Neispravan datum: " + text, e);
        }
    }

    /**
     * Compares two dates by day, ignoring the time; null comes before any date.
     */
    public static int compare(Date first, Date second) {
        if (first == null || second == null) {
            // Equal when both are null; otherwise null sorts first.
            return first == second ? 0 : first == null ? -1 : 1;
        }
        return Long.signum(day(first) - day(second));
    }

    private static long day(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Year times 1000 plus day of year, in the default time zone. Day of year is at most 366,
        // so order is kept: 31.12.2023 gives 2023365 and 01.01.2024 gives 2024001.
        return calendar.get(Calendar.YEAR) * 1000L + calendar.get(Calendar.DAY_OF_YEAR);
    }
}
