package hr.taltalix.common.jdbc;

import hr.taltalix.common.model.data.Codable;
import hr.taltalix.common.model.data.Idable;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Locale;

/**
 *
 * Utility class.
 *
 */
public final class JdbcUtils {

    /**
     * Constructor.
     */
    private JdbcUtils() {
    }

    /**
     * @param cs
     *            callable statement
     * @param index
     *            parameter index
     * @param locale
     *            locale
     * @throws SQLException
     */
    public static void setLocaleToCallableStatement(final CallableStatement cs,
            final int index, final Locale locale) throws SQLException {
        // A null locale is sent as a VARCHAR NULL.
        if (null == locale) {
            cs.setNull(index, Types.VARCHAR);
        } else {
            // Only the language code is passed, so Locale "hr_HR" becomes "hr". Country and
            // variant are dropped.
            cs.setObject(index, locale.getLanguage(), Types.VARCHAR);
        }
    }

    /**
     * @param cs
     *            callable statement
     * @param index
     *            parameter index
     * @param idable
     *            idable
     * @throws SQLException
     */
    public static void setIdableToCallableStatement(final CallableStatement cs,
            final int index, final Idable idable) throws SQLException {

        // A null idable and an idable with a null id both end up as a NUMERIC NULL.
        if (null == idable) {
            cs.setNull(index, Types.NUMERIC);
        } else {
            JdbcUtils.setObjectToCallableStatement(cs, index, idable.getId(),
                    Types.NUMERIC);
        }

    }

    /**
     * @param cs
     *            callable statement
     * @param index
     *            parameter index
     * @param codable
     *            codable
     * @param sifraType
     *            sifra type
     * @throws SQLException
     */
    public static void setCodableToCallableStatement(
            final CallableStatement cs, final int index, final Codable codable,
            final int sifraType) throws SQLException {

        // The caller's sifraType is used both for the NULL case and for the value, so it must
        // match the procedure parameter's SQL type.
        if (null == codable) {
            cs.setNull(index, sifraType);
        } else {
            JdbcUtils.setObjectToCallableStatement(cs, index, codable
                    .getSifra(), sifraType);
        }

    }

    /**
     * @param cs
     *            callable statement
     * @param index
     *            parameter index
     * @param x
     *            value
     * @param type
     *            sql type
     * @throws SQLException
     */
    public static void setObjectToCallableStatement(final CallableStatement cs,
            final int index, final Object x, final int type)
            throws SQLException {
        // setNull is used with the given type so the driver receives a typed NULL instead of an
        // untyped null object.
        if (null == x) {
            cs.setNull(index, type);
        } else {
            cs.setObject(index, x, type);
        }
    }

    /**
     * @param cs
     *            callable statement
     * @param index
     *            parameter index
     * @param date
     *            date
     * @throws SQLException
     */
    public static void setDateToCallableStatement(final CallableStatement cs,
            final int index, final Date date) throws SQLException {
        if (null == date) {
            cs.setNull(index, Types.DATE);
        } else {
            // The millisecond value of the java.util.Date is passed unchanged. How much of the
            // time part a DATE keeps is up to the driver.
            cs.setDate(index, new java.sql.Date(date.getTime()));
        }
    }

    /**
     * @param cs
     *            callable statement
     * @param index
     *            parameter index
     * @param timestamp
     *            timestamp
     * @throws SQLException
     */
    public static void setTimestampToCallableStatement(
            final CallableStatement cs, final int index,
            final Date timestamp) throws SQLException {
        if (null == timestamp) {
            cs.setNull(index, Types.TIMESTAMP);
        } else {
            // Timestamp keeps the full millisecond value of the given date.
            cs.setTimestamp(index, new Timestamp(timestamp.getTime()));
        }
    }

    /**
     * @param ps
     *            prepared statement
     * @param index
     *            parameter index
     * @param x
     *            value
     * @param type
     *            sql type
     * @throws SQLException
     */
    public static void setObjectToPreparedStatement(
            final PreparedStatement ps, final int index, final Object x,
            final int type)
            throws SQLException {
        // This follows the same null rule as setObjectToCallableStatement, applied to prepared
        // statements.
        if (null == x) {
            ps.setNull(index, type);
        } else {
            ps.setObject(index, x, type);
        }
    }
}
