/*
 * Adds primary keys, indexes and foreign keys to the cash transaction tables and their _F and _L
 * companions, issuing each DDL statement in turn on one Statement.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Locale;

public class AccessDatabase3 {


	public static void main(String[] args) {
		try {
			Locale lokal = new Locale("hr_HR");
			Locale.setDefault(Locale.GERMAN);

			Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
			String database = "jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};"
							+ "DBQ=C:\\Program Files\\MJE3\\MJE3.mdb;";
			Connection con = DriverManager.getConnection(database, "mje3", "<db-password>");
			Statement st = con.createStatement();
			// Primary keys, indexes and foreign keys for the fiscalization tables
			st.execute("ALTER TABLE BLAGAJNICKE_TRANSAKCIJE_F ADD CONSTRAINT BTF_PK "
					+" PRIMARY KEY (SERIJSKI_BROJ, GODINA_TRANSAKCIJE, STORNO)");
			// This unique index must exist before BT_FK, because a foreign key needs a unique key
			// on the columns it references; in the same way, BTFL_FK relies on BTF_PK already
			// being in place.
			st.execute("CREATE UNIQUE INDEX BT_IDX "
					+" ON BLAGAJNICKE_TRANSAKCIJE (SERIJSKI_BROJ, GODINA_TRANSAKCIJE)");
			st.execute("ALTER TABLE BLAGAJNICKE_TRANSAKCIJE_F ADD CONSTRAINT BT_FK "
					+" FOREIGN KEY (SERIJSKI_BROJ, GODINA_TRANSAKCIJE) "
					+"REFERENCES BLAGAJNICKE_TRANSAKCIJE (SERIJSKI_BROJ, GODINA_TRANSAKCIJE) ");
			
			st.execute("ALTER TABLE ODGOVORNA_OSOBA_F ADD CONSTRAINT OOF_PK "
					+" PRIMARY KEY (ID)");
			st.execute("ALTER TABLE ODGOVORNA_OSOBA_F ADD CONSTRAINT OOF_FK "
					+" FOREIGN KEY (ID) "
					+"REFERENCES ODGOVORNA_OSOBA (IDOO) ");
			
			st.execute("CREATE INDEX PPF_PK "
					+" ON POSLOVNI_PROSTOR_F (OIB)");
			
			st.execute("CREATE INDEX BTL_PK "
					+" ON BLAGAJNICKE_TRANSAKCIJE_L (SERIJSKI_BROJ, GODINA_TRANSAKCIJE, STORNO)");
			st.execute("ALTER TABLE BLAGAJNICKE_TRANSAKCIJE_L ADD CONSTRAINT BTFL_FK "
					+" FOREIGN KEY (SERIJSKI_BROJ, GODINA_TRANSAKCIJE, STORNO) "
					+"REFERENCES BLAGAJNICKE_TRANSAKCIJE_F (SERIJSKI_BROJ, GODINA_TRANSAKCIJE, STORNO) ");
			
			st.execute("CREATE INDEX LF_PK "
					+" ON LICENCA_F (LOZINKA)");

		} catch (Exception e) {
			// The first failing statement, such as a constraint that already exists on a rerun,
			// ends the run here and leaves all later statements unapplied.
			System.out.println(e);
		}

	}

}
