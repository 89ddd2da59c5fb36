/*
 * Shuts down the embedded HSQL database by running its SHUTDOWN command through the current
 * Hibernate session's connection, and does nothing for any other configured database. SQL errors
 * are rethrown wrapped in a ServiceException.
 */
package hr.taltalix.common.jdbc;

import hr.taltalix.common.data.ServiceException;
import hr.taltalix.common.utilities.UtilitiesConfiguration;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * This service provides method for shutting down embedded database, like HSQL.
 *
 */
public class DatabaseShutdownService extends HibernateDaoSupport {

    /**
     * Shut down database.
     *
     * @throws ServiceException
     *             problem shutting down database.
     */
    public void shutdown() throws ServiceException {
        if (UtilitiesConfiguration.getDatabase().equals(Database.HSQLDB)) {

            final String sql = "SHUTDOWN";

            PreparedStatement ps = null;
            try {

                // Only the statement is closed afterwards; the connection belongs to the session
                // and is left open.
                ps = getSessionFactory()
                        .getCurrentSession()
                        .connection().prepareStatement(sql);

                ps.execute();

            } catch (SQLException e) {
                throw new ServiceException(e.getMessage(), e);
            } finally {
                // closeSafely skips null, so a failure before the statement is prepared needs no
                // extra check.
                DbUtil.closeSafely(ps);
            }
        }
    }
}
