package hr.taltalix.common.jdbc;

import hr.taltalix.common.utilities.UtilitiesConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.prefs.BackingStoreException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class provides methods for safe closing of JDBC connection, resultset,
 * statement, etc.
 *
 */
public final class DbUtil {

    /**
     * Logger.
     */
    private static final Log LOGGER = LogFactory.getLog(DbUtil.class);

    /**
     * Prevent instantiation.
     */
    private DbUtil() {
    }

    /**
     * Safe close of connection, prepared statement and result set.
     *
     * @param con
     *            The connection
     * @param st
     *            The prepared statement
     * @param rs
     *            Result set
     */
    public static void closeSafely(final Connection con, final Statement st,
            final ResultSet rs) {
        // Resources are closed from the most dependent outward: result set, then statement, then
        // connection. Each close is attempted even if an earlier one failed.
        closeSafely(rs);
        closeSafely(st);
        closeSafely(con);
    }

    /**
     * Safe close of prepared statement and result set.
     *
     * @param st
     *            The prepared statement
     * @param rs
     *            Result set
     */
    public static void closeSafely(final Statement st, final ResultSet rs) {
        closeSafely(rs);
        closeSafely(st);
    }

    /**
     * Safe close of connection.
     *
     * @param con
     *            The connection
     */
    public static void closeSafely(final Connection con) {
        // Null is ignored, and a failed close is only logged at warn level, never thrown. This
        // makes the method usable in finally blocks.
        if (null != con) {
            try {
                con.close();
            } catch (SQLException e) {
                if (LOGGER.isWarnEnabled()) {
                    LOGGER.warn(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Safe close of prepared statement.
     *
     * @param st
     *            The prepared statement
     */
    public static void closeSafely(final Statement st) {
        if (null != st) {
            try {
                st.close();
            } catch (SQLException e) {
                if (LOGGER.isWarnEnabled()) {
                    LOGGER.warn(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Safe close of result set.
     *
     * @param rs
     *            Result set
     */
    public static void closeSafely(final ResultSet rs) {
        if (null != rs) {
            try {
                rs.close();
            } catch (SQLException e) {
                if (LOGGER.isWarnEnabled()) {
                    LOGGER.warn(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * @return Returns the JDBC properties or configuration from .properties
     *         file for the configured database driver
     *
     * @throws BackingStoreException
     *             when backing store exception occurs
     */
    public static Properties getProperties() throws BackingStoreException {
        Database database = UtilitiesConfiguration.getDatabase();
        Properties props = getProperties(database);

        String connectionUrl = UtilitiesConfiguration.getDatabaseUrl();
        // Properties rejects null values, so a missing URL, username or password is stored as an
        // empty string instead.
        props.setProperty("hibernate.connection.url",
                null != connectionUrl ? connectionUrl : "");

        String username = UtilitiesConfiguration.getDatabaseUsername();
        props.setProperty("hibernate.connection.username",
                null != username ? username : "");

        String password = UtilitiesConfiguration.getDatabasePassword();
        props.setProperty("hibernate.connection.password",
                null != password ? password : "");

        return props;
    }

    /**
     * @param database
     *            The database
     *
     * @return returns the JDBC properties or configuration from .properties file
     *         for the current databasedriver
     *
     * @throws BackingStoreException
     *             when backing store exception occurs
     */
    public static Properties getProperties(final Database database)
            throws BackingStoreException {
        Properties props = new Properties();
        InputStream resourceAsStream = null;

        if (null != database) {
            // The file is an absolute classpath resource under the database folder, for example
            // "/oracle/hibernate.properties".
            resourceAsStream = DbUtil.class
                    .getResourceAsStream(database.getFolder()
                            + "/hibernate.properties");
        } else {
            // Without a database, the relative name is resolved against DbUtil's package, not the
            // classpath root.
            resourceAsStream = DbUtil.class
                    .getResourceAsStream("hibernate.properties");
        }

        // A missing resource or a read error does not fail the call. The caller gets empty or
        // partly loaded properties, and the problem is logged.
        if (resourceAsStream != null) {
            try {
                props.load(resourceAsStream);
            } catch (IOException e) {
                LOGGER.error("Error reading hibernate properties", e);
            } finally {
                IOUtils.closeQuietly(resourceAsStream);
            }
        } else {
            LOGGER.warn("No Hibernate properties");
        }

        return props;
    }

    /**
     * @return returns DB driver.
     */
    public static String getDriver() {
        // load database properties
        try {
            // The driver class is taken from the configured database's properties file, not from
            // the Database constant.
            return getProperties().getProperty("hibernate.connection.driver_class");
        } catch (final BackingStoreException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @param database
     *            the database
     * @param key
     *            the property
     * @return the value
     */
    public static String getProperty(final Database database,
            final String key) {
        try {
            return getProperties(database).getProperty(key);
        } catch (final BackingStoreException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @param database database
     * @return returns connection string
     */
    public static String getConectionString(final Database database) {
        try {
            return getProperties(database).
            getProperty("hibernate.connection.url");
        } catch (final BackingStoreException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Create connection to the database based on given arguments.
     *
     * @param driverClass
     *                  Database driver class string
     * @param url
     *                  Database url connection string
     * @param username
     *                  Database login username
     * @param password
     *                  User password
     *
     * @return Created SQL connection
     * @throws SQLException
     *                 When access error when creating connection occurs.
     * @throws InstantiationException
     *                 Driver class is interface or abstract class,
     *                 and an new instance error occurs
     * @throws IllegalAccessException
     *                 The class or its nullary constructor is not accessible.
     * @throws ClassNotFoundException
     *                 The driver class cannot be found
     */
    public static Connection connection(final String driverClass,
                final String url, final String username, final String password)
                throws SQLException, InstantiationException,
                IllegalAccessException, ClassNotFoundException {

        // Each call creates a new driver instance, so the driver class needs a public no-argument
        // constructor.
        Driver driver = (Driver) Class.forName(driverClass).newInstance();

        DriverManager.registerDriver(driver);

        try {
            // The driver is deregistered in finally, so a failed connection attempt also leaves
            // the registry unchanged.
            return DriverManager.getConnection(url, username, password);
        } finally {
            // the connection keeps its driver; the registry must not keep every new instance
            DriverManager.deregisterDriver(driver);
        }
    }

}
