package hr.taltalix.mjenjacnicaFiskal.model.data.persistence;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Access database connection provider over the JDBC-ODBC bridge. It keeps one shared connection
 * and hands it to every caller.
 */
public class Mje3AccessConnectionProvider implements ConnectionProvider{
	
	/**
	 * Must be set before getConnection. The username, password and database path are always read
	 * from here, not from the constructor fields.
	 */
	private ConfigurationService configurationService = null;
	
	private static final Log LOGGER = LogFactory.getLog( Mje3AccessConnectionProvider.class );
	
	private String directory;
	
	private String username;
	private char[] password;
	
	private Connection connection;

	
	
	public Mje3AccessConnectionProvider() {
		super();
	}

	public Mje3AccessConnectionProvider(String directory, String username, char[] password) {
		super();
		this.directory = directory;
		this.username = username;
		this.password = password;
	}

	/**
	 * Synchronized so that two threads cannot both see a missing or broken connection and open two
	 * replacements.
	 */
	@Override
	public synchronized Connection getConnection() throws SQLException, ClassNotFoundException {
		
		// The cached connection is reused while the test query still returns a row or, failing
		// that, while it is still valid. Otherwise it is closed and a new connection replaces it.
		if ((null == this.connection) || (!testConection(this.connection) && !this.connection.isValid(0))) {
			System.out.println("Kreira konekciju");
			if (null != this.connection) {
				try {
					this.connection.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
			
			Properties props = new Properties();
			props.put("user", getUsername());
			props.put("password", getPassword());
			// Character set handed to the ODBC driver for converting text columns.
			props.put("charSet", "Cp1250");
			// DBQ is the path of the .mdb file, taken from configuration on every reconnect.
			String db = "jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};DBQ=" + getDatabase() + ";";
			this.connection = DriverManager.getConnection(db, props);
			this.connection.setAutoCommit(true);
		} else {
			System.out.println("Vraca konekciju");
		}

		return connection;
	}
	
	/**
	 * The result set is closed before its statement. Close errors are only printed, so cleanup in
	 * finally blocks never throws.
	 */
	@Override
	public void closeSafely(Statement statement, ResultSet rs) {
		try {
			if (null != rs) {
				rs.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			if (null != statement) {
				statement.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only if the query succeeds and yields at least one row. This requires a table
	 * named dummy with at least one row; if it is missing or empty, getConnection goes by isValid.
	 */
	private boolean testConection(Connection connection) {

		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			statement = connection.prepareStatement("SELECT 1 FROM dummy");
			rs = statement.executeQuery();
			if (rs.next()) {
				return true;
			}
		} catch (SQLException e) {
			return false;
		} finally {
			closeSafely(statement, rs);
		}
		return false;
	}
	
	public void setConnectionParameters(String username, char[] password) {
		this.username = username;
		this.password = password;
	}

	public void setConfigurationService(ConfigurationService configurationService) {
		this.configurationService = configurationService;
	}

	public String getPassword() {
		String s = configurationService.findConfiguration().getDbPassword();
		// Falls back to a fixed value when configuration gives no password.
		return s == null ? "DB_PASSWORD_PLACEHOLDER" : s;
	}

	public String getUsername() {
		String s = configurationService.findConfiguration().getDbUsername();
		// Falls back to "mje3" when configuration gives no username.
		return s == null ? "mje3" : s;
	}

	public String getDatabase() {
		return configurationService.findConfiguration().getMje3Database();
	}

}
