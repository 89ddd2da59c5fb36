/*
 * Declares how callers obtain a JDBC Connection and afterwards release the Statement and ResultSet
 * they opened on it.
 */
package hr.taltalix.mjenjacnicaFiskal.model.data.persistence;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Provider connections to database system.
 */
public interface ConnectionProvider {

	public Connection getConnection() throws SQLException, ClassNotFoundException;
	
	public void closeSafely(Statement statement, ResultSet resultSet);

}
