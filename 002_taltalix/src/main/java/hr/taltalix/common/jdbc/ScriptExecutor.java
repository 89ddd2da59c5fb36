package hr.taltalix.common.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class provides method for splitting script into many statements and executing
 * them.
 *
 */
public class ScriptExecutor {

    /**
     * Logger.
     */
    private static final Log LOGGER = LogFactory.getLog(ScriptExecutor.class);

    /**
     * Read script from resources and execute this script.
     *
     * @param connection
     *            Database connection
     * @param scriptResourceName
     *            The script path
     *
     * @throws SQLException
     *             When error occurs
     * @throws IllegalArgumentException
     *             If given script name is null or the resource is not found
     */
    public void readAndExecute(final Connection connection,
            final String scriptResourceName) throws SQLException {

        if (null == scriptResourceName) {
            throw new IllegalArgumentException("scriptUrl == null");
        }

        // The name is resolved by the class loader, so it must not start with '/'. A resource that
        // is not found gives a null URL, which the URL overload rejects with
        // IllegalArgumentException.
        readAndExecute(connection, ScriptExecutor.class.getClassLoader()
                .getResource(scriptResourceName));

    }

    /**
     * Read script and execute this script.
     *
     * @param connection
     *            Database connection
     * @param scriptUrl
     *            The script url
     *
     * @throws SQLException
     *             When error occurs
     * @throws IllegalArgumentException
     *             If given script url is null
     */
    public void readAndExecute(final Connection connection,
            final URL scriptUrl) throws SQLException {

        if (null == scriptUrl) {
            throw new IllegalArgumentException("scriptUrl == null");
        }

        InputStream in = null;
        try {
            in = scriptUrl.openStream();
            // IOUtils.toString without an encoding uses the platform default charset. An
            // IOException while reading is rethrown unchecked.
            final String script = IOUtils.toString(in);
            execute(connection, script);
        } catch (final IOException e) {
            throw new RuntimeException(e);
        } finally {
            IOUtils.closeQuietly(in);
        }

    }

    /**
     * Split script into many statements and execute them, logging and
     * skipping invalid ones.
     *
     * @param connection
     *            Database connection
     * @param scriptContent
     *            The script content
     * @throws SQLException
     *             When statement can't be created
     */
    public void execute(final Connection connection,
            final String scriptContent) throws SQLException {
        // The default is lenient: failing statements are logged and skipped.
        execute(connection, scriptContent, false);

    }

    /**
     * Split script into many statements and execute them.
     *
     * @param connection
     *            Database connection
     * @param scriptContent
     *            The script content
     * @param throwOnInvalid
     *            If set to true error will be thrown on first invalid sql
     *            statement in script, otherwise invalid statement will be
     *            skipped and problem will be logged.
     * @throws SQLException
     *             When script not valid
     */
    public void execute(final Connection connection,
            final String scriptContent,
            final boolean throwOnInvalid) throws SQLException {

        if (null == scriptContent) {
            throw new IllegalArgumentException("scriptContent == null");
        }

        // The connection stays open and belongs to the caller. Only the statement created here is
        // closed.
        Statement st = connection.createStatement();
        try {
            // Every ';' ends a statement, so statements must not contain ';' themselves, for
            // example inside string literals or procedure bodies.
            for (String sql : scriptContent.split(";")) {

                // Pieces with two or fewer non-blank characters are skipped, such as the
                // whitespace after the last ';'.
                if (sql.trim().length() <= 2) {
                    continue;
                }

                try {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Executing: " + sql);
                    }
                    st.execute(sql);
                } catch (SQLException e) {
                    if (throwOnInvalid) {
                        // In strict mode the first failure stops the script. Statements already
                        // executed are not undone here.
                        throw e;
                    }
                    if (LOGGER.isWarnEnabled()) {
                        LOGGER.warn(e.getMessage(), e);
                    }
                }
            }
        } finally {
            DbUtil.closeSafely(st);
        }

    }

}
