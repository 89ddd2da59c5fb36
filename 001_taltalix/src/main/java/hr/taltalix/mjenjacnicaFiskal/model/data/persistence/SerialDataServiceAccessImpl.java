/*
 * Keeps a license record, a password (LOZINKA) and a serial, in the LICENCA_F table. When find
 * runs before the table exists, init creates the table, seeds the password from the MJENJACNICA
 * table through getLozinka, saves it, and find then reads again. save updates when the table
 * already has a row and inserts otherwise, so saving through this class leaves at most one row.
 */
package hr.taltalix.mjenjacnicaFiskal.model.data.persistence;

import hr.taltalix.common.data.ServiceException;
import hr.taltalix.mjenjacnicaFiskal.model.data.Serial;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SerialDataServiceAccessImpl implements SerialDataService {
    private static final Log LOGGER = LogFactory.getLog(SerialDataServiceAccessImpl.class);

    private ConnectionProvider connectionProvider;

    private static final String CREATE_TABLE_LF = "CREATE TABLE LICENCA_F (LOZINKA VARCHAR(12), SERIAL VARCHAR(16))";
    private static final String INSERT_TABLE_LF = "INSERT INTO LICENCA_F VALUES (?, ?)";
    private static final String UPDATE_TABLE_LF = "UPDATE LICENCA_F SET LOZINKA = ?, SERIAL = ?";
    private static final String SELECT_TABLE_LF = "SELECT * FROM LICENCA_F";

    private String SELECT_MJE_LOZINKA = "SELECT LOZINKA FROM MJENJACNICA";


    @Override
    public Serial find() {
        Statement statement = null;
        ResultSet rs = null;
        Serial data = new Serial();
        try {
            Connection connection = connectionProvider.getConnection();

            statement = connection.createStatement();
            // If several rows exist, the last one read wins. With no rows the new Serial is
            // returned without setKey or setValue having been called.
            rs = statement.executeQuery(SELECT_TABLE_LF);
            while (rs.next()) {
                data.setKey(rs.getString(1));
                data.setValue(rs.getString(2));
            }

        } catch (Exception e) {
            // table does not exist yet: create it and read again
            if (e.getMessage().contains("cannot find the input table or query 'LICENCA_F'") ||
                    e.getMessage().contains("ne može pronaći ulaznu tablicu")) {
                init();
                // The retry reads the table init just created, which now holds the seeded
                // password.
                return find();
            }
            throw new ServiceException(e.getMessage(), e);
        } finally {
            connectionProvider.closeSafely(statement, rs);
        }

        return data;
    }

    @Override
    public void save(Serial serial) {
        if (serial == null) throw new ServiceException("Prazni podaci");
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = connectionProvider.getConnection();
            // exists only checks whether the table has any row. UPDATE has no WHERE clause, so it
            // rewrites every row with this key and value.
            if (exists(serial)) statement = connection.prepareStatement(UPDATE_TABLE_LF);
            else statement = connection.prepareStatement(INSERT_TABLE_LF);
            statement.setString(1, serial.getKey());
            statement.setString(2, serial.getValue());
            statement.execute();
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        } finally {
            connectionProvider.closeSafely(statement, null);
        }
    }

    /**
     * True when LICENCA_F holds at least one row.
     */
    public boolean exists(Serial serial) {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            connection = connectionProvider.getConnection();
            statement = connection.prepareStatement(SELECT_TABLE_LF);
            rs = statement.executeQuery();

            if (rs.next()) return true;

        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        } finally {
            connectionProvider.closeSafely(statement, rs);
        }

        return false;
    }

    private String getLozinka() throws SQLException {
        Statement statement = null;
        ResultSet rs = null;
        try {
            Connection connection = connectionProvider.getConnection();
            statement = connection.createStatement();
            rs = statement.executeQuery(SELECT_MJE_LOZINKA);
            // Reads the first row's password. If MJENJACNICA has no rows, getString fails and the
            // error is wrapped in ServiceException.
            rs.next();
            return rs.getString(1);
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        } finally {
            connectionProvider.closeSafely(statement, rs);
        }
    }

    public void init() {
        Statement statement = null;
        try {
            Connection connection = connectionProvider.getConnection();

            statement = connection.createStatement();
            // If LICENCA_F already exists, the CREATE fails and init throws ServiceException
            // without saving.
            statement.execute(CREATE_TABLE_LF);

            //Unos lozinke
            Serial initSerial = new Serial();
            initSerial.setKey(getLozinka());
            // The seeded record carries only the password. setValue is never called, so the serial
            // column gets whatever a fresh Serial's getValue returns.
            save(initSerial);

        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        } finally {
            connectionProvider.closeSafely(statement, null);
        }
    }

    public void setConnectionProvider(ConnectionProvider connectionProvider) {
        this.connectionProvider = connectionProvider;
    }
}
