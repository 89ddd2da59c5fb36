/*
 * Turns a byte array into text for form binding by writing each byte as a signed decimal number,
 * with single spaces between them.
 */
package hr.taltalix.common.model.converters;

import org.springframework.binding.convert.ConversionContext;
import org.springframework.binding.convert.support.AbstractConverter;

/**
 * Converter from <code>byte[]</code> to <code>String</code>, used in forms.
 */
public class ByteArrayToStringConverter extends AbstractConverter {

  @Override
  protected Object doConvert(Object source, Class targetClass, ConversionContext context) throws Exception {
    if (null == source) {
      // A null source yields null rather than an empty string.
      return null;
    } else {
      byte bytes[] = (byte[]) source;
      StringBuilder builder = new StringBuilder();
      for (int i = 0; i < bytes.length; i++) {
        builder.append(bytes[i]);
        // No space follows the last byte: {1, -2, 3} gives "1 -2 3", and an empty array gives "".
        if (i < bytes.length - 1) builder.append(" ");
      }
      return builder.toString();
    }
  }

  @Override
  public Class[] getSourceClasses() {
    return new Class[]{byte[].class};
  }

  @Override
  public Class[] getTargetClasses() {
    return new Class[]{String.class};
  }
}
