/*
 * Stand-in for the JDBC-ODBC bridge (sun.jdbc.odbc, gone since Java 8) with the MS Access driver
 * behind it. It takes URLs jdbc:odbc:...;DBQ=<path of the .mdb file>;... and hands the file on to
 * UCanAccess (io.github.spannm:ucanaccess), which reads and writes .mdb files through Jackcess and
 * runs the SQL in HSQLDB.
 *
 * Where the program's SQL relies on Access-engine behaviour that UCanAccess lacks, the stand-in
 * supplies it, in the smallest form (AccessConnection, AccessSchema):
 * - a statement on a missing table fails with the Access text "... cannot find the input table or
 *   query 'NAME' ..." (the program creates its tables when it sees it);
 * - Format() letters are read without regard to case, h/hh being the hour of 24 and n the minutes
 *   (the format text goes to UCanAccess as d, m, y, H, n, s);
 * - CINT and INT take text; IIF may give a number or a text (as text);
 * - CDATE, YEAR, MONTH, DAY, HOUR, MINUTE and SECOND take text dates in the order Format() writes
 *   them here (dd.mm.yyyy[ hh:nn:ss]), CDATE with the time;
 * - DateDiff('d', a, b) counts calendar days (UCanAccess rounds the 24-hour periods);
 * - in CREATE TABLE and ALTER TABLE the type BIT is Yes/No and NUMBER is Double;
 * - ALTER TABLE .. ADD with several columns adds them one by one;
 * - ALTER TABLE .. ADD c AUTOINCREMENT (or COUNTER) numbers the rows the table has;
 * - ALTER TABLE .. ALTER COLUMN c .. NOT NULL makes the column required (it keeps its type);
 * - ALTER TABLE .. ADD CONSTRAINT n PRIMARY KEY (..) / UNIQUE (..) makes the index named n;
 * - ALTER TABLE .. DROP COLUMN c, and DROP CONSTRAINT n of an index or a relationship.
 * The last four write the file anew (AccessSchema) and open it again in UCanAccess. All else, as
 * ADD CONSTRAINT .. FOREIGN KEY and CREATE INDEX, goes to UCanAccess as it is. User, password and
 * character set of the ODBC connection are not used (UCanAccess reads the file as it is).
 */
package sun.jdbc.odbc;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JdbcOdbcDriver implements Driver {

    private static final Pattern DBQ = Pattern.compile("(?i)[:;]DBQ=([^;]+)");

    static {
        try {
            DriverManager.registerDriver(new JdbcOdbcDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        // Only a DBQ in the URL names the file here. A bare data source name gives IM002 in this
        // stub, whereas the bridge looks that name up among the ODBC data sources.
        Matcher dbq = DBQ.matcher(url);
        if (!dbq.find()) {
            throw new SQLException("Data source name not found and no default driver specified: " + url, "IM002");
        }
        File file = new File(dbq.group(1).trim());
        if (!file.isFile()) {
            throw new SQLException("Not a valid file name: " + file, "HY000");
        }
        return AccessConnection.open(file);
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith("jdbc:odbc:");
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 2;
    }

    @Override
    public int getMinorVersion() {
        return 1;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
