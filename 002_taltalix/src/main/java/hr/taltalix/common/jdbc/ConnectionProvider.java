package hr.taltalix.common.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A provider of JDBC connections.
 */
public interface ConnectionProvider {

    /**
     * @return connection from current connection provider.
     *
     * @throws SQLException
     *             any error with providing connection.
     */
    Connection getConnection() throws SQLException;
}
