/*
 * Base class for Hibernate user types whose values are immutable and stored in one column.
 * Subclasses give the JDBC type and how a Java value becomes the value to write. This class
 * supplies the write path and null-aware equality and hashing. Its cache and merge methods hand
 * back the same instance, since such values cannot change.
 */
package hr.taltalix.common.data;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

public abstract class AbstractNonMutableUserType implements UserType {
	
	/**
	 * The java.sql.Types code of the single column, used both by sqlTypes and when binding
	 * parameters.
	 */
	protected abstract int getSqlType();
	
	protected abstract Object convertToSourceType(Object value);

	public void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException{
		int sqlType = getSqlType();
		Object newValue = convertToSourceType(value);
		if (null == newValue) {
			st.setNull(index, sqlType);
		} else {
			st.setObject(index, newValue, sqlType);
		}
		
	}

	public int[] sqlTypes() {
		return new int[] { getSqlType() };
	}

	public boolean equals(Object x, Object y) throws HibernateException {
		if (x == y) {
			return true;
		}
		if (null == x  || null == y) {
			return false;
		}
		return x.equals(y);
	}

	public int hashCode(Object x) throws HibernateException {
		return (null != x) ? x.hashCode() : 0;
	}

	public boolean isMutable() {
		return false;
	}

	public Serializable disassemble(Object value) throws HibernateException {
		return (Serializable)value;
	}

	public Object assemble(Serializable cached, Object owner) throws HibernateException {
		return cached;
	}

	public Object replace(Object original, Object target, Object owner) throws HibernateException {
		return original;
	}

}
