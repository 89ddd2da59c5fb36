/*
 * Parses form text into an Integer or a Long. Integer is chosen when the requested target class
 * can hold an Integer, and Long otherwise. Unparseable text is logged at debug level and becomes
 * zero of the chosen type.
 */
package hr.taltalix.common.model.converters;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.convert.ConversionContext;
import org.springframework.binding.convert.support.AbstractConverter;

/**
 * Converter from <code>String</code> to <code>Integer</code> or <code>Long</code>, used in forms.
 */
public class StringToNumberConverter extends AbstractConverter {

  private static final Log LOGGER = LogFactory.getLog(StringToDateConverter.class);

  @Override
  protected Object doConvert(Object source, Class targetClass, ConversionContext context) throws Exception {
    if (null == source) {
      return null;
    } else {
      try {
        // True for Integer, Number and Object targets; a Long target skips to the second block.
        if (targetClass.isAssignableFrom(Integer.class)) {
          return Integer.parseInt(source.toString());
        }
      } catch (NumberFormatException e) {
        LOGGER.debug(e.getMessage(), e);
        // For example, "3000000000" for an Integer target overflows int and gives 0, and empty
        // text also gives 0.
        return 0;
      }
      try {
        return Long.parseLong(source.toString());
      } catch (NumberFormatException e) {
        LOGGER.debug(e.getMessage(), e);
        return 0L;
      }
    }
  }

  @Override
  public Class[] getSourceClasses() {
    return new Class[]{String.class};
  }

  @Override
  public Class[] getTargetClasses() {
    return new Class[]{Integer.class, Long.class};
  }
}
