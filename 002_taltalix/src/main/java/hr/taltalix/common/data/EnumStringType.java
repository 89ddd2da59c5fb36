/*
 * Hibernate user type that stores an enum as text in a VARCHAR column. The enum class comes from
 * the mapping parameter "enumType", which setParameterValues loads before use. Writes go through
 * the base class using the value's toString. Reads turn the stored name back into a constant with
 * Enum.valueOf.
 */
package hr.taltalix.common.data;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.usertype.ParameterizedType;
import org.springframework.util.Assert;

public class EnumStringType extends AbstractNonMutableUserType implements ParameterizedType {
	
	private Class<? extends Enum> enumType;
	
	public void setEnumType(Class<? extends Enum> enumType) {
		Assert.notNull(enumType);
		this.enumType = enumType;
	}

	@Override
	protected int getSqlType() {
		return Types.VARCHAR;
	}

	@Override
	protected Object convertToSourceType(Object value) {
		return (null == value) ? null : value.toString();
	}

	@SuppressWarnings("rawtypes")
	public Class returnedClass() {
		return Enum.class;
	}

	@Override
	@SuppressWarnings({"rawtypes", "unchecked"})
	public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws HibernateException, SQLException {
		Assert.notNull(enumType);
		Object result = null;
		String valueFromDb = rs.getString(names[0]);
		// Null and empty column values both read as null. Any other text must exactly match a
		// constant name, or valueOf throws IllegalArgumentException.
		if (null != valueFromDb   &&  !valueFromDb.equals("")) {
			result = Enum.valueOf(enumType, valueFromDb);
		}
	    return result;
	}

	/**
	 * Returning the same instance is enough because enum constants are immutable.
	 */
	public Object deepCopy(Object value) throws HibernateException {
		return value;
	}

	public void setParameterValues(Properties parameters) {
        Class<? extends Enum> clazz;
		try {
			String enumClass = parameters.getProperty("enumType");
			clazz = (Class<? extends Enum>) this.getClass().getClassLoader().loadClass(enumClass);
			setEnumType(clazz);
		} catch (Exception e) {
				throw new RuntimeException(e);
		}     
	}

}
