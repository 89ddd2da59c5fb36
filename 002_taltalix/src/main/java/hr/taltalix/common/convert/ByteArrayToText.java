/*
 * Converts a byte array into text of its signed decimal byte values separated by single spaces,
 * for use as a Spring binding converter from byte[] to String.
 */
package hr.taltalix.common.convert;

import org.springframework.binding.convert.ConversionContext;
import org.springframework.binding.convert.support.AbstractConverter;

public class ByteArrayToText extends AbstractConverter {

	@Override
	protected Object doConvert(Object source, Class targetClass, ConversionContext context) throws Exception {
		if (null == source) {
			return null;
		}
		byte[] bytes = (byte[]) source;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			sb.append(bytes[i]);
			// A space is added after every element but the last, so {1, -2, 3} gives "1 -2 3" and
			// an empty array gives an empty string.
			if (i < bytes.length-1) {
				sb.append(" ");
			}
		}
		return sb.toString();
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
