/*
 * Runs consistency checks against an Access database of cash transactions over the JDBC-ODBC
 * bridge and prints the results to the console. It first counts log entries for each fiscalized
 * and each unfiscalized transaction with two direct queries. It then hands a ConnectionProvider to
 * ProvjeraDataServiceAccessImpl and prints that service's checks for each year from 2013 to 2016.
 * The provider must be set before any of those checks run, because the service gets its
 * connections from it.
 */
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.ConnectionProvider;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.ProvjeraDataServiceAccessImpl;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.RacunDataServiceAccessImpl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

public class TestAccessDatabase {

	 Connection connection;

	 /**
	  * Runs one SQL statement and, on failure, prints the driver message followed by the SQL text
	  * instead of rethrowing, so a caller can keep going after one statement fails.
	  */
	 private static void executeStatement(Statement st, String s) throws SQLException {
			try {
				st.execute(s);
			} catch (SQLException e) {
				System.out.println(e.getMessage() + s);
			}
		}

	 /**
	  * Static because main is static; it is assigned inside main before the check service uses it.
	  */
	 private static ConnectionProvider connectionProvider;
   public static void main(String[] args) {
       try {
			String NEPOVEZANI_RACUNI = "SELECT * FROM ("
	    			 + "SELECT SERIJSKI_BROJ, GODINA_TRANSAKCIJE, FALSE AS STORNO, FORMAT(datum_i_vrijeme_transakcije, 'dd.mm.yyyy Hh:Nn:Ss') AS DATUM"
	    			 + "  FROM BLAGAJNICKE_TRANSAKCIJE  "
	    			 + "WHERE NOT EXISTS (SELECT SERIJSKI_BROJ "
	    			 + " FROM BLAGAJNICKE_TRANSAKCIJE_F "
	    			 + " WHERE BLAGAJNICKE_TRANSAKCIJE.GODINA_TRANSAKCIJE = BLAGAJNICKE_TRANSAKCIJE_F.GODINA_TRANSAKCIJE "
	    			 + " AND BLAGAJNICKE_TRANSAKCIJE.SERIJSKI_BROJ = BLAGAJNICKE_TRANSAKCIJE_F.SERIJSKI_BROJ "
	    			 + "AND NOT BLAGAJNICKE_TRANSAKCIJE_F.STORNO) AND DateDiff ('d',  ?, datum_i_vrijeme_transakcije) >= 0 "
	    			 + "AND sb_alfa in ('O', 'P')"
    			 + "UNION ALL "
	    			 + "SELECT SERIJSKI_BROJ, GODINA_TRANSAKCIJE, TRUE AS STORNO, FORMAT(datum_i_vrijeme_transakcije, 'dd.mm.yyyy') & FORMAT(vrijeme_storna, ' Hh:Nn:Ss') AS DATUM "
	    			 + "  FROM BLAGAJNICKE_TRANSAKCIJE  "
	    			 + "WHERE STORNO AND NOT EXISTS (SELECT SERIJSKI_BROJ "
	 			 + " FROM BLAGAJNICKE_TRANSAKCIJE_F "
	    			 + " WHERE BLAGAJNICKE_TRANSAKCIJE.GODINA_TRANSAKCIJE = BLAGAJNICKE_TRANSAKCIJE_F.GODINA_TRANSAKCIJE "
	    			 + " AND BLAGAJNICKE_TRANSAKCIJE.SERIJSKI_BROJ = BLAGAJNICKE_TRANSAKCIJE_F.SERIJSKI_BROJ "
	    			 + "AND BLAGAJNICKE_TRANSAKCIJE_F.STORNO) AND DateDiff ('d',  ?, datum_i_vrijeme_transakcije) >= 0 "
	    			 + " AND sb_alfa in ('O', 'P')"
    			 + ") ORDER BY "
    			 + "year(datum), month(datum), day(datum), hour(datum), minute(datum), second(datum), STORNO DESC, SERIJSKI_BROJ";
			
			Locale currentLocale = new Locale("hr_HR");
			// Changes the JVM-wide default locale, which affects every formatting or parsing call
			// made later without an explicit locale.
			Locale.setDefault(Locale.GERMAN);
			// Registers the JDBC-ODBC bridge driver so that DriverManager can resolve the
			// jdbc:odbc URLs below; if the class is missing, the ClassNotFoundException is caught
			// by the outer handler.
			Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
			String database = "jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};DBQ=C:\\Program Files\\MJE3\\MJE3.mdb;";
			Connection connection = DriverManager.getConnection(database, "mje3", "DB_PASSWORD");
			
			ProvjeraDataServiceAccessImpl provjeraDataServiceAccess = new ProvjeraDataServiceAccessImpl();
			RacunDataServiceAccessImpl racunDataServiceAccess = new RacunDataServiceAccessImpl();
			
			// Each call to getConnection opens a fresh connection with the same URL and
			// credentials, so every caller gets its own connection.
			connectionProvider = new ConnectionProvider() {

				@Override
				public Connection getConnection() throws SQLException, ClassNotFoundException {
					String database = "jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};DBQ=C:\\Program Files\\MJE3\\MJE3.mdb;";
					return DriverManager.getConnection(database, "mje3", "DB_PASSWORD");

				}

				@Override
				public void closeSafely(Statement statement, ResultSet rs) {
					
				}
				
			};
			// Must happen before the getStanje and provjera calls further down, since those calls
			// pull their connections through this provider.
			provjeraDataServiceAccess.setConnectionProvider(connectionProvider);
			connection = connectionProvider.getConnection();
			// Runs over fiscalized rows of BLAGAJNICKE_TRANSAKCIJE_F, meaning rows whose JIR is
			// neither null nor empty. For each row the correlated subquery counts
			// BLAGAJNICKE_TRANSAKCIJE_L entries with the same serial number, year and storno flag
			// whose OPIS_GRESKE is 'FISKALIZIRAN'. The result is ordered by year and then by
			// storno.
			PreparedStatement st3 = connection.prepareStatement("SELECT SERIJSKI_BROJ, GODINA_TRANSAKCIJE, STORNO, "
					+ "(SELECT count(*) FROM BLAGAJNICKE_TRANSAKCIJE_L BTL "
					
					+ "WHERE BTL.SERIJSKI_BROJ = BTF.SERIJSKI_BROJ AND BTL.GODINA_TRANSAKCIJE = BTF.GODINA_TRANSAKCIJE " +
							"AND BTL.STORNO = BTF.STORNO AND OPIS_GRESKE= 'FISKALIZIRAN') " +
					"FROM BLAGAJNICKE_TRANSAKCIJE_F BTF WHERE" + " NOT (JIR IS NULL OR LEN(JIR)=0) ORDER BY 2,3");
			ResultSet rs2 = st3.executeQuery();
			int i = 0;
			while (rs2.next()) {
				i++;
				int brojFiskalizacija = rs2.getInt(4);
				// Any count other than one is printed: zero matching log entries is reported as
				// well as two or more.
				if (brojFiskalizacija != 1) {
					System.out.println("Dva puta fisk" + rs2.getString(1) +  " " + rs2.getString(2) + " " + rs2.getString(3) + " " + brojFiskalizacija);
				}
			}
			// Total number of fiscalized rows scanned, whether or not any of them was flagged.
			System.out.println(i);
			rs2.close();
			st3.close();
			
			// The complementary query, covering rows with a null or empty JIR, which are the
			// unfiscalized transactions. Each one is listed together with its log count.
			st3 = connection.prepareStatement("SELECT SERIJSKI_BROJ, GODINA_TRANSAKCIJE, STORNO, "
					+ "(SELECT count(*) FROM BLAGAJNICKE_TRANSAKCIJE_L BTL "
					+ "WHERE BTL.SERIJSKI_BROJ = BTF.SERIJSKI_BROJ AND BTL.GODINA_TRANSAKCIJE = BTF.GODINA_TRANSAKCIJE " +
							"AND BTL.STORNO = BTF.STORNO AND OPIS_GRESKE= 'FISKALIZIRAN') " +
					"FROM BLAGAJNICKE_TRANSAKCIJE_F BTF WHERE (JIR IS NULL OR LEN(JIR)=0) ORDER BY 2,3");
			rs2 = st3.executeQuery();
			i = 0;
			while (rs2.next()) {
				i++;
				System.out.println("Nefiskal" + rs2.getString(1) +  " " + rs2.getString(2) + " " + rs2.getString(3) + rs2.getInt(4));
			}
			System.out.println(i);
			rs2.close();
			st3.close();

			System.out.println("TETSTSS");
			
			// Each check takes the year as a string and its result is printed through toString;
			// the same four years are repeated for every check.
			System.out.println(provjeraDataServiceAccess.getStanje(true, "2013"));
			System.out.println(provjeraDataServiceAccess.getStanje(true, "2014"));
			System.out.println(provjeraDataServiceAccess.getStanje(true, "2015"));
			System.out.println(provjeraDataServiceAccess.getStanje(true, "2016"));
			
			System.out.println(provjeraDataServiceAccess.provjeraSlijednosti("2013"));
			System.out.println(provjeraDataServiceAccess.provjeraSlijednosti("2014"));
			System.out.println(provjeraDataServiceAccess.provjeraSlijednosti("2015"));
			System.out.println(provjeraDataServiceAccess.provjeraSlijednosti("2016"));
			
			System.out.println(provjeraDataServiceAccess.provjeraIznosaULogu("2013"));
			System.out.println(provjeraDataServiceAccess.provjeraIznosaULogu("2014"));
			System.out.println(provjeraDataServiceAccess.provjeraIznosaULogu("2015"));
			System.out.println(provjeraDataServiceAccess.provjeraIznosaULogu("2016"));
			
			System.out.println(provjeraDataServiceAccess.provjeraNull("2013"));
			System.out.println(provjeraDataServiceAccess.provjeraNull("2014"));
			System.out.println(provjeraDataServiceAccess.provjeraNull("2015"));
			System.out.println(provjeraDataServiceAccess.provjeraNull("2016"));
			
   } catch (Exception e) {

	   // Any failure in the sequence, whether a missing driver, a connection error or SQL, ends
	   // the run after printing the exception.
	   System.out.println(e);
   }
   }
}
