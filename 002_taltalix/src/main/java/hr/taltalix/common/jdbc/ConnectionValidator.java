package hr.taltalix.common.jdbc;

import hr.taltalix.common.utilities.UtilitiesConfiguration;

import java.sql.Connection;
import java.util.prefs.BackingStoreException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Validates database connection if it is valid or not.
 *
 */
public class ConnectionValidator {

    /**
     * Logger
     */
    private static final Log LOGGER = LogFactory.
            getLog(ConnectionValidator.class);

    /**
     * Check if database connection is valid or not.
     *
     * @return true if connection is valid, false if it is not valid.
     *
     * @throws BackingStoreException
     *             problem with obtaining database settings from backing store.
     */
    public static boolean isConnectionValid() throws BackingStoreException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("testConnection started.");
        }

        // This opens a fresh connection from the stored configuration rather than from a pool. It
        // is closed in finally even when validation fails.
        Connection connection = null;
        try {
            final Database database
                    = UtilitiesConfiguration.getDatabase();
            final String driver = database.getDriver();
            final String url = UtilitiesConfiguration.getDatabaseUrl();
            final String username
                    = UtilitiesConfiguration.getDatabaseUsername();
            final String password
                    = UtilitiesConfiguration.getDatabasePassword();

            connection = DbUtil.connection(driver, url, username, password);

            // The validation query comes from the database's hibernate.properties. "select 1 from
            // dual" is used only when that property is absent.
            String query = DbUtil.getProperty(database,
                    "hibernate.connection.validationQuery");

            if (null == query) {
                query = "select 1 from dual";
            }

            connection.prepareStatement(query).execute();

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("testConnection ended.");
            }

        } catch (Exception e) {

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Connection error!", e);
            }

            return false;
        } finally {
            DbUtil.closeSafely(connection);
        }

        return true;
    }

}
