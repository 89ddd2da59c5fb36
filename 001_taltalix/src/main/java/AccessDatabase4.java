/*
 * Finds O and P transactions from the last 100 days that lack a fiscalization record and prints
 * them in time order. One UNION ALL query covers two cases. The first is a transaction with no
 * uncancelled _F row, dated by its transaction time. The second is a cancelled transaction with no
 * cancelled _F row, dated by its transaction day combined with vrijeme_storna.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Locale;

public class AccessDatabase4 {
	
    // Receipts and cancellations from the last 100 days that have no fiscalization record
    private static final String NEPOVEZANI_RACUNI = "SELECT * FROM "                          +
    		"(SELECT SERIJSKI_BROJ, GODINA_TRANSAKCIJE, FALSE AS STORNO, "                    +
    		"FORMAT(datum_i_vrijeme_transakcije, 'dd.mm.yyyy Hh:Nn:Ss') AS DATUM "           + 
    		" FROM BLAGAJNICKE_TRANSAKCIJE "                                                  +
    		" WHERE NOT EXISTS (SELECT SERIJSKI_BROJ "                                        +
    		" FROM BLAGAJNICKE_TRANSAKCIJE_F "                                               +
    		" WHERE BLAGAJNICKE_TRANSAKCIJE.GODINA_TRANSAKCIJE = "                             +
    		 "BLAGAJNICKE_TRANSAKCIJE_F.GODINA_TRANSAKCIJE "                                 +
    		" AND BLAGAJNICKE_TRANSAKCIJE.SERIJSKI_BROJ = "                                    +
    		"BLAGAJNICKE_TRANSAKCIJE_F.SERIJSKI_BROJ AND NOT BLAGAJNICKE_TRANSAKCIJE_F.STORNO)" +
    		" AND DateDiff ('d', "                                                             +
    		" datum_i_vrijeme_transakcije, Now()) < 100 AND sb_alfa in ('O', 'P')" +
    		"UNION ALL " +
    		"SELECT SERIJSKI_BROJ, GODINA_TRANSAKCIJE, TRUE AS STORNO, " +
    		"FORMAT(datum_i_vrijeme_transakcije, 'dd.mm.yyyy') & FORMAT(vrijeme_storna, ' Hh:Nn:Ss') AS DATUM "  +    		    		" " + 
    		" FROM BLAGAJNICKE_TRANSAKCIJE "                + 
    		" WHERE STORNO AND NOT EXISTS (SELECT SERIJSKI_BROJ "                                        +
    		" FROM BLAGAJNICKE_TRANSAKCIJE_F "                                               +
    		" WHERE BLAGAJNICKE_TRANSAKCIJE.GODINA_TRANSAKCIJE = "                             +
    		"BLAGAJNICKE_TRANSAKCIJE_F.GODINA_TRANSAKCIJE " +
    		" AND BLAGAJNICKE_TRANSAKCIJE.SERIJSKI_BROJ = "  +     
    		"BLAGAJNICKE_TRANSAKCIJE_F.SERIJSKI_BROJ AND BLAGAJNICKE_TRANSAKCIJE_F.STORNO)" +
    		" AND DateDiff ('d', datum_i_vrijeme_transakcije, Now()) < 100  AND sb_alfa in ('O', 'P')" +
    		") ORDER BY year(datum), month(datum), day(datum), hour(datum), minute(datum), second(datum), STORNO DESC, SERIJSKI_BROJ";

	public static void main(String[] args) {
		try {
			Locale lokal = new Locale("hr_HR");
			Locale.setDefault(Locale.GERMAN);

			Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
			String database = "jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};"
							+ "DBQ=C:\\Program Files\\MJE3\\MJE3.mdb;";

			Connection con = DriverManager.getConnection(database, "mje3", "<db-password>");
			Statement st = con.createStatement();
			// Rows sort by the parts of DATUM from year down to second, so the formatted text is
			// ordered chronologically rather than as a string. At equal times the cancellation row
			// comes first (STORNO DESC), and ties after that are broken by serial.
			ResultSet rs = st.executeQuery(NEPOVEZANI_RACUNI);
			System.out.println("Start");
            while (rs.next()) {
            	// Prints the serial, the cancellation flag and DATUM; the flag and the date run
            	// together with no separator.
            	System.out.println(rs.getString(1) + "  " + rs.getBoolean(3) + rs.getString(4) );
            }
            System.out.println("End");

		} catch (Exception e) {
			System.out.println(e);
		}

	}

}
