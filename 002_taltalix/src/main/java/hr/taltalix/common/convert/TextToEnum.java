/*
 * Converts a String to a constant of the enum class set through setEnumType, matching the constant
 * name exactly.
 */
package hr.taltalix.common.convert;

import org.springframework.binding.convert.ConversionContext;
import org.springframework.binding.convert.support.AbstractConverter;

@SuppressWarnings({"unchecked", "rawtypes"})
public class TextToEnum extends AbstractConverter {
	
	// Must be set before any conversion, because doConvert ignores the targetClass argument when
	// choosing the enum.
	private Class<Enum> enumType;
	
	public void setEnumType(Class<Enum> enumType) {
		this.enumType = enumType;
	}

	@Override
	protected Object doConvert(Object source, Class targetClass, ConversionContext context) throws Exception {
		if (null == source) {
			return null;
		}
		// An unknown name, or a name with different case, yields null instead of an exception.
		try {
			return Enum.valueOf(enumType, source.toString());
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	
	@Override
	public Class[] getSourceClasses() {
		return new Class[]{String.class};
	}

	@Override
	public Class[] getTargetClasses() {
		return new Class[]{Enum.class};
	}

}
