/*
 * Converts a java.sql.Timestamp to text for Spring binding and returns null for null input. The
 * formatting itself is done by UtilitiesDate.formatDateTime, so the output follows that utility.
 */
package hr.taltalix.common.convert;

import hr.taltalix.common.utilities.UtilitiesDate;

import java.sql.Timestamp;

import org.springframework.binding.convert.ConversionContext;
import org.springframework.binding.convert.support.AbstractConverter;

public class TimestampToText extends AbstractConverter {

	@Override
	protected Object doConvert(Object source, Class targetClass, ConversionContext context) throws Exception {
		if (null == source) {
			return null;
		}
		return UtilitiesDate.formatDateTime((Timestamp)source);
	}

	
	@Override
	public Class[] getSourceClasses() {
		return new Class[]{Timestamp.class};
	}

	@Override
	public Class[] getTargetClasses() {
		return new Class[]{String.class};
	}

}
