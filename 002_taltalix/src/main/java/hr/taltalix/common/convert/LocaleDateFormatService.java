/*
 * Gives, for a locale, the date format and the first day of week to use.
 */
package hr.taltalix.common.convert;

import java.text.SimpleDateFormat;
import java.util.Locale;

public interface LocaleDateFormatService {

	public SimpleDateFormat getDateFormat(Locale locale);
	
	public int getFirstDayOfWeek(Locale locale);

}
