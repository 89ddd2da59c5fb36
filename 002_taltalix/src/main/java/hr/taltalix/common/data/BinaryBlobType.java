/*
 * Maps a byte[] property to a BLOB column in Hibernate. It writes the bytes as a binary stream and
 * reads the whole blob back into an array. Because arrays are mutable, it reports itself as
 * mutable, supplies a deep copy, and compares arrays by content.
 */
package hr.taltalix.common.data;

import java.io.Serializable;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

@SuppressWarnings("rawtypes")
public class BinaryBlobType implements UserType {

	public int[] sqlTypes() {
		return new int[] { Types.BLOB };
	}

	public Class returnedClass() {
		return byte[].class;
	}

	public boolean equals(Object x, Object y) {
		return x == y || (x != null && y != null && Arrays.equals((byte[])x, (byte[])y));
	}

	public int hashCode(Object x) throws HibernateException {
		// Every array hashes to 0, which stays consistent with content-based equals but gives all
		// values the same hash.
		return 0;
	}

	public void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException {
		if (null != value) {
			// The blob is built only to supply a stream and its length for setBinaryStream.
			Blob b = Hibernate.createBlob((byte[]) value);
			st.setBinaryStream(index, b.getBinaryStream(), (int) b.length());
		} else {
			st.setNull(index, Types.BLOB);
		}
	}

	public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws HibernateException, SQLException {
		Blob b = rs.getBlob(names[0]);
		// Blob positions start at 1, so getBytes(1, length) reads the full content.
		return b != null ? b.getBytes(1, (int) b.length()) : null;
	}

	public Object deepCopy(Object value) {
		if(value == null)
			return null;
		else
		{
			byte[] bytes = (byte[])value;
			byte[] result = new byte[bytes.length];
			System.arraycopy(bytes, 0, result, 0, bytes.length);
			return result;
		}
	}

	public boolean isMutable() {
		return true;
	}

	public Serializable disassemble(Object value) throws HibernateException {
		return null;
	}

	public Object assemble(Serializable cached, Object owner) throws HibernateException {
		return null;
	}

	public Object replace(Object original, Object target, Object owner) throws HibernateException {
		return null;
	}
}
