/*
 * Converts BigDecimal, Integer, Long and Double values to String through their own toString and
 * returns null for null input. No locale formatting is applied, so a BigDecimal keeps its scale:
 * 1.50 stays "1.50".
 */
package hr.taltalix.common.convert;

import java.math.BigDecimal;

import org.springframework.binding.convert.ConversionContext;
import org.springframework.binding.convert.support.AbstractConverter;

public class NumberToText extends AbstractConverter {

	@Override
	protected Object doConvert(Object source, Class targetClass, ConversionContext context) throws Exception {
		if (null == source) {
			return null;
		}
		return source.toString();
	}

	
	@Override
	public Class[] getSourceClasses() {
		return new Class[]{BigDecimal.class, Integer.class, Long.class, Double.class};
	}

	@Override
	public Class[] getTargetClasses() {
		return new Class[]{String.class};
	}

}
