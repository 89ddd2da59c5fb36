/*
 * Converts a form string holding one id into a one-element Long array, for binding to array-valued
 * properties.
 */
package hr.taltalix.common.model.converters;

import hr.taltalix.common.utilities.UtilitiesText;

import org.springframework.binding.convert.ConversionContext;
import org.springframework.binding.convert.support.AbstractConverter;

/**
 * Converter from <code>String</code> to <code>Long[]</code>, used in forms.
 */
public class StringToLongArrayConverter extends AbstractConverter {

  @Override
  protected Object doConvert(Object source, Class targetClass, ConversionContext context) throws Exception {
    if (null == source || UtilitiesText.isNullOrEmpty(source.toString())) {
      return null;
    } else {
      try {
        // Only a single number is parsed: "7" gives {7}, while "1,2" or "abc" fail parsing.
        return new Long[]{Long.parseLong(source.toString())};
      } catch (NumberFormatException e) {
        // A failed parse gives an empty array, not null, unlike blank input above.
        return new Long[0];
      }
    }
  }

  @Override
  public Class[] getSourceClasses() {
    return new Class[]{String.class};
  }

  @Override
  public Class[] getTargetClasses() {
    return new Class[]{Long[].class};
  }
}
