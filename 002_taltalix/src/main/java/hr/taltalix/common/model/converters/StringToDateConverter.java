/*
 * Parses form text into a java.util.Date. When the conversion context also implements
 * LocaleResolvable, its locale is used; otherwise the default parsing rules apply. Years below
 * 1000 are shifted into the 2000s, and unparseable text becomes null instead of an error. The
 * reported target class is whatever was passed to setDateClass.
 */
package hr.taltalix.common.model.converters;

import hr.taltalix.common.model.LocaleResolvable;
import hr.taltalix.common.utilities.DateUtilities;
import hr.taltalix.common.utilities.UtilitiesDate;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.convert.ConversionContext;
import org.springframework.binding.convert.support.AbstractConverter;

/**
 * Converter from <code>String</code> to <code>java.util.Date</code>, used in forms.
 */
public class StringToDateConverter extends AbstractConverter {
  private static final Log LOGGER = LogFactory.getLog(StringToDateConverter.class);
  private Class dateClass;

  @Override
  protected Object doConvert(Object source, Class targetClass, ConversionContext context) throws Exception {
    // Null and empty text both give null without any parsing.
    if (null == source || source.toString().equals(""))
      return null;
    try {
      Date date;
      if (null != context && context instanceof LocaleResolvable) {
        LocaleResolvable localeResolvable = (LocaleResolvable) context;
        date = DateUtilities.getParsed(source.toString(), localeResolvable.getLocale());
      } else {
        date = DateUtilities.getParsed(source.toString());
      }
      // two-digit years are taken as 20xx
      if (DateUtilities.getYear(date) < 1000) date = UtilitiesDate.add(date, Calendar.YEAR, 2000);
      return date;
    } catch (ParseException e) {
      // The failure is logged only at debug level, so a mistyped date is bound as null.
      LOGGER.debug(e.getMessage(), e);
      return null;
    }
  }

  @Override
  public Class[] getSourceClasses() {
    return new Class[]{String.class};
  }

  @Override
  public Class[] getTargetClasses() {
    return new Class[]{dateClass};
  }

  public void setDateClass(Class dateClass) {
    this.dateClass = dateClass;
  }
}
