/*
 * Supplies a date format and a first day of week for each locale, letting configured maps override
 * the JDK defaults. Date formats are looked up by full locale string, then by language alone, and
 * otherwise taken from the locale's short date style with the year widened to four digits.
 */
package hr.taltalix.common.convert;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DefaultLocaleDateFormatService implements LocaleDateFormatService {

	/**
	 * Keyed by Locale.toString() such as "hr_HR" or by language such as "hr"; the instances stored
	 * here are returned as they are.
	 */
	protected Map<String, SimpleDateFormat> dateFormatMap = new HashMap<String, SimpleDateFormat>();

	/**
	 * Keyed only by the full Locale.toString(); unlike the date format map, there is no fallback
	 * to the language.
	 */
	protected Map<String, Integer> firstDayOfWeekMap = new HashMap<String, Integer>();

	public SimpleDateFormat getDateFormat(Locale locale) {
		SimpleDateFormat dateFormat = dateFormatMap.get(locale.toString());
		if (null != dateFormat) {
			return dateFormat;
		}
		dateFormat = dateFormatMap.get(locale.getLanguage());
		if (null != dateFormat) {
			return dateFormat;
		}
		dateFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale);
		String pattern = dateFormat.toPattern();
		if (pattern.toLowerCase().contains("yyyy")) {
			return dateFormat;
		}
		// Widens a two-digit year, so a pattern such as "dd.MM.yy" becomes "dd.MM.yyyy".
		return new SimpleDateFormat(pattern.replaceAll("yy", "yyyy"), locale);
	}
	
	public int getFirstDayOfWeek(Locale locale) {
		Integer dayOfWeek = firstDayOfWeekMap.get(locale.toString());
		if (null != dayOfWeek) {
			return dayOfWeek;
		}
		return Calendar.getInstance(locale).getFirstDayOfWeek();
		
	}

	public void setFirstDayOfWeekMap(Map<String, Integer> firstDayOfWeekMap) {
		this.firstDayOfWeekMap = firstDayOfWeekMap;
	}

	public void setDateFormatMap(Map<String, SimpleDateFormat> dateFormatMap) {
		this.dateFormatMap = dateFormatMap;
	}
}
