/*
 * Brings the local fiscal database schema up to date, one numbered step at a time, and records
 * each applied step in the VERZIJA_F table. executeAndUpdate reads the highest stored version
 * once. If VERZIJA_F is missing, it creates that table, then calls each verzijaNN method in
 * ascending order. Each step runs only when the stored version is null or below its own number. A
 * step runs its DDL through executeStatement, which prints failures and carries on, or through
 * executeStatementOrExit, which ends the process. It then appends its version with save. Step 2.5
 * also sends an HTTP notification carrying the results of the checks in
 * ProvjeraDataServiceAccessImpl.
 */
package hr.taltalix.mjenjacnicaFiskal.model.data.persistence;

import hr.taltalix.common.data.ServiceException;
import hr.taltalix.mjenjacnicaFiskal.model.data.Serial;
import hr.taltalix.mjenjacnicaFiskal.model.data.Verzija;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * {@link VerzijaDataService} implementation using plain
 * {@link java.sql.PreparedStatement}.
 */
public class VerzijaDataServiceAccessImpl implements VerzijaDataService {
	private static final Log LOGGER = LogFactory
			.getLog(VerzijaDataServiceAccessImpl.class);

	/**
	 * Supplies the connection for every query. Only statements and result sets are passed to
	 * closeSafely here; connections are never closed in this class.
	 */
	private ConnectionProvider connectionProvider;
	private OdgovornaOsobaDataService odgovornaOsobaDataService;
	private PoslovniProstorDataService poslovniProstorDataService;
	private SerialDataService serialDataService;
	private RacunDataService racunDataService;
	/**
	 * This checker is created here rather than injected. It has no connection provider until test
	 * or executeAndUpdate sets one, and sendMail relies on that having happened.
	 */
	private ProvjeraDataServiceAccessImpl provjeraDataServiceAccess = new ProvjeraDataServiceAccessImpl();

	/**
	 * Version rows are only ever appended: save inserts one row per step, and SELECT_TABLE_VF
	 * takes MAX(VERZIJA), so the newest step decides what runs next.
	 */
	private static final String CREATE_TABLE_VF = "CREATE TABLE VERZIJA_F (VERZIJA NUMBER, DAT_INSTALACIJE DATE)",
			INSERT_TABLE_VF = "INSERT INTO VERZIJA_F VALUES (?,?)",
			UPDATE_TABLE_VF = "UPDATE VERZIJA_F SET VERZIJA = ?, DAT_INSTALACIJE = ?",
			SELECT_TABLE_VF = "SELECT MAX(VERZIJA) FROM VERZIJA_F";

	@Override
	public String test() {
		
		// MAX without GROUP BY returns exactly one row, so the loop runs once. On an empty table
		// the value is SQL NULL, which getDouble reports as 0.0.
		Statement statement = null;
		ResultSet rs = null;
		Verzija data = null;
		try {
			Connection connection = connectionProvider.getConnection();
			statement = connection.createStatement();
			rs = statement.executeQuery(SELECT_TABLE_VF);
			while (rs.next()) {
				data = new Verzija(rs.getDouble(1));
			}

		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(statement, rs);
		}
		// The checker gets its connection provider only here, right before getStanje uses it.
		provjeraDataServiceAccess.setConnectionProvider(connectionProvider);
		return "Verzija "+data.getVerzija()+"\n"+provjeraDataServiceAccess.getStanje(false,"2020");
	}

	@Override
	public void executeAndUpdate() {

		Statement statement = null;
		ResultSet rs = null;
		Verzija data = null;
		try {
			// A missing VERZIJA_F surfaces as an exception from executeQuery and is handled in the
			// catch below. An existing but empty table yields version 0.0, so every step still
			// applies.
			Connection connection = connectionProvider.getConnection();
			statement = connection.createStatement();
			rs = statement.executeQuery(SELECT_TABLE_VF);

			while (rs.next()) {
				data = new Verzija(rs.getDouble(1));
			}

		} catch (Exception e) {
			// a missing VERZIJA_F table means a fresh database
			if (e.getMessage().contains("cannot find the input table or query 'VERZIJA_F'")
			|| e.getMessage().contains("ne može pronaći ulaznu tablicu")) {
				// Creating VERZIJA_F first lets each step record its version through save. data
				// stays null, so every step below runs.
				init();
				initOthers();
			} else {
				throw new ServiceException(e.getMessage(), e);
			}
		} finally {
			connectionProvider.closeSafely(statement, rs);
		}
		// This must happen before the steps, because verzija25 calls sendMail, which queries
		// through the checker.
		provjeraDataServiceAccess.setConnectionProvider(connectionProvider);
		// Every step compares against the version read above, not against what the previous step
		// saved. Example: with 1.7 stored, 1.5 through 1.7 return early (1.7 < 1.7 is false) and
		// 1.8 through 2.6 run. A step that throws stops the chain, and the remaining steps run on
		// the next call.
		verzija15(data);
		verzija16(data);
		verzija17(data);
		verzija18(data);
		verzija19(data);
		verzija20(data);
		verzija21(data);
		verzija22(data);
		verzija23(data);
		verzija24(data);
		verzija25(data);
		verzija26(data);

	}

	/**
	 * Builds a GET request carrying the serial key, the version and a mark string. The mark
	 * concatenates state, sequence and log-amount checks for 2013, 2014 and 2015, in that order. A
	 * null version is reported as "2.1".
	 */
	private void sendMail(Verzija data) {
		String user="";
		Serial serial = serialDataService.find();
		user = serial.getKey();
		String version = data == null ? "2.1" : data.getVerzija() + "";
		String mark=provjeraDataServiceAccess.getStanje(true,"2013")+provjeraDataServiceAccess.getStanje(true,"2014")
				+provjeraDataServiceAccess.getStanje(true,"2015");
		mark=  mark + provjeraDataServiceAccess.provjeraSlijednosti("2013")+provjeraDataServiceAccess.provjeraSlijednosti("2014")
				+provjeraDataServiceAccess.provjeraSlijednosti("2015");
		mark=  mark + provjeraDataServiceAccess.provjeraIznosaULogu("2013")+provjeraDataServiceAccess.provjeraIznosaULogu("2014")
				+provjeraDataServiceAccess.provjeraIznosaULogu("2015");

		try {
			URL mailSender = new URL(
					"http://mailer.example/bmap/mailer.htm?appid=APP_ID_PLACEHOLDER&userid=" + user
							+ "&version=" + version + "&mark=" +
							mark + "&email=first.contact@mail.example,second.contact@mail.example,third.contact@mail.example");
			// Reading the input stream performs the request. The response is echoed line by line
			// to standard output. An IOException is only printed, so the upgrade is not
			// interrupted.
			URLConnection yc = mailSender.openConnection();

			BufferedReader in = new BufferedReader(new InputStreamReader(
					yc.getInputStream()));
			String inputLine;
			while ((inputLine = in.readLine()) != null)
				System.out.println(inputLine);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call sits in its own try, so a failure in one service does not stop the others from
	 * being called. Every exception is discarded.
	 */
	private void initOthers() {
		try {
			odgovornaOsobaDataService.findAll();
		} catch (Exception e) {
		}
		try {
			poslovniProstorDataService.find();
		} catch (Exception e) {
		}
		try {
			racunDataService.findAll();
		} catch (Exception e) {
		}
	}

	/**
	 * Adds keys, indexes and foreign keys across the transaction, person, premises and licence
	 * tables, plus a new BR_ISPISA column. Every statement goes through executeStatement. An
	 * object that already exists only prints an error, the remaining statements still run, and 1.5
	 * is saved either way.
	 */
	public void verzija15(Verzija data) {
		if (!(data == null || data.getVerzija() < 1.5))
			return;
		Statement st = null;
		try {
			Connection connection = connectionProvider.getConnection();
			st = connection.createStatement();
			executeStatement(
					st,
					"ALTER TABLE BLAGAJNICKE_TRANSAKCIJE_F ADD CONSTRAINT BTF_PK "
							+ " PRIMARY KEY (SERIJSKI_BROJ, GODINA_TRANSAKCIJE, STORNO)");
			executeStatement(
					st,
					"CREATE UNIQUE INDEX BT_IDX "
							+ " ON BLAGAJNICKE_TRANSAKCIJE (SERIJSKI_BROJ, GODINA_TRANSAKCIJE)");
			executeStatement(
					st,
					"ALTER TABLE BLAGAJNICKE_TRANSAKCIJE_F ADD CONSTRAINT BT_FK "
							+ " FOREIGN KEY (SERIJSKI_BROJ, GODINA_TRANSAKCIJE) REFERENCES BLAGAJNICKE_TRANSAKCIJE (SERIJSKI_BROJ, GODINA_TRANSAKCIJE) ");
			executeStatement(st, "ALTER TABLE ODGOVORNA_OSOBA_F ADD CONSTRAINT OOF_PK "
					+ " PRIMARY KEY (ID)");
			executeStatement(
					st,
					"ALTER TABLE ODGOVORNA_OSOBA_F ADD CONSTRAINT OOF_FK "
							+ " FOREIGN KEY (ID) REFERENCES ODGOVORNA_OSOBA (IDOO) ");
			executeStatement(st, "CREATE INDEX PPF_PK "
					+ " ON POSLOVNI_PROSTOR_F (OIB)");
			executeStatement(
					st,
					"CREATE INDEX BTL_PK "
							+ " ON BLAGAJNICKE_TRANSAKCIJE_L (SERIJSKI_BROJ, GODINA_TRANSAKCIJE, STORNO)");
			executeStatement(
					st,
					"ALTER TABLE BLAGAJNICKE_TRANSAKCIJE_L ADD CONSTRAINT BTFL_FK "
							+ " FOREIGN KEY (SERIJSKI_BROJ, GODINA_TRANSAKCIJE, STORNO) REFERENCES BLAGAJNICKE_TRANSAKCIJE_F (SERIJSKI_BROJ, GODINA_TRANSAKCIJE, STORNO) ");
			executeStatement(st, "CREATE INDEX LF_PK "
					+ " ON LICENCA_F (LOZINKA)");
			executeStatement(st,
					"ALTER TABLE BLAGAJNICKE_TRANSAKCIJE_F ADD COLUMN BR_ISPISA NUMBER");
			// The order matters: rows with a non-empty zki get 1 first, then every remaining NULL
			// becomes 0, so each row ends up holding 0 or 1.
			executeStatement(st,
					"UPDATE BLAGAJNICKE_TRANSAKCIJE_F SET BR_ISPISA = 1 WHERE zki IS NOT NULL AND LEN(zki) > 0");
			executeStatement(st,
					"UPDATE BLAGAJNICKE_TRANSAKCIJE_F SET BR_ISPISA = 0 WHERE BR_ISPISA IS NULL");
			Verzija verzija = new Verzija(1.5);
			save(verzija);
		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(st, null);

		}
	}

	/**
	 * Adds a PODNOZJE text column of up to 250 characters to the premises table, then records 1.6.
	 */
	public void verzija16(Verzija data) {
		if (!(data == null || data.getVerzija() < 1.6))
			return;
		Statement st = null;
		try {
			Connection connection = connectionProvider.getConnection();
			st = connection.createStatement();
			executeStatement(st,
					"ALTER TABLE POSLOVNI_PROSTOR_F ADD PODNOZJE VARCHAR(250)");
			Verzija verzija = new Verzija(1.6);
			save(verzija);
		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(st, null);

		}
	}

	public void verzija17(Verzija data) {
		if (!(data == null || data.getVerzija() < 1.7))
			return;
		Statement st = null;
		PreparedStatement st2 = null;
		ResultSet rs2 = null;
		try {
			Connection connection = connectionProvider.getConnection();
			st = connection.createStatement();
			executeStatement(st,
					"ALTER TABLE BLAGAJNICKE_TRANSAKCIJE_F ADD POPRAVAK NUMBER");
			// If duplicate bill numbers already exist within a year, this index fails and is only
			// printed. The duplicate handling below then decides the final key.
			executeStatement(st, "CREATE UNIQUE INDEX BTF_IDX "
					+ " ON BLAGAJNICKE_TRANSAKCIJE_F (BR_RACUNA, GODINA_TRANSAKCIJE)");
			// Every row starts with POPRAVAK 0. Rows outside duplicate groups keep that 0 after
			// the updates below.
			executeStatement(st,
					"UPDATE BLAGAJNICKE_TRANSAKCIJE_F SET POPRAVAK = 0");
			boolean found = false;

			st2 = connection.prepareStatement("SELECT SERIJSKI_BROJ, GODINA_TRANSAKCIJE, STORNO, count(*) "
                    + " FROM BLAGAJNICKE_TRANSAKCIJE_F "
					+ " GROUP BY SERIJSKI_BROJ, GODINA_TRANSAKCIJE, STORNO HAVING count(*) > 1");

			rs2 = st2.executeQuery();
			// Only the existence of a duplicate group matters; the grouped rows themselves are
			// never read.
			while (rs2.next()) {
				found = true;
			}
			rs2.close();
			st2.close();

			// This second duplicate check covers bill numbers repeated within any year.
			st2 = connection
					.prepareStatement("SELECT BR_RACUNA, count(*) "
                            + " FROM BLAGAJNICKE_TRANSAKCIJE_F "
							+ " GROUP BY BR_RACUNA, GODINA_TRANSAKCIJE HAVING count(*)>1");
			rs2 = st2.executeQuery();
			while (rs2.next()) {
				found = true;
			}
			rs2.close();
			st2.close();
			if (found) {
				// The AUTOINCREMENT column gives every row a distinct number. The next two updates
				// copy it into POPRAVAK for rows in duplicate groups, so those rows become
				// distinct once POPRAVAK is part of the key. Example: two rows sharing serial,
				// year and storno would get different POPRAVAK values, such as 3 and 4, instead of
				// both keeping 0.
				executeStatement(st,
						"ALTER TABLE BLAGAJNICKE_TRANSAKCIJE_F ADD VALID_COL AUTOINCREMENT");

				executeStatement(
						st,
						"UPDATE BLAGAJNICKE_TRANSAKCIJE_F PRVA SET POPRAVAK = VALID_COL WHERE EXISTS "
                                + "(SELECT SERIJSKI_BROJ "
								+ " FROM BLAGAJNICKE_TRANSAKCIJE_F DRUGA "
								+ " WHERE PRVA.GODINA_TRANSAKCIJE = DRUGA.GODINA_TRANSAKCIJE "
								+ " AND PRVA.SERIJSKI_BROJ = DRUGA.SERIJSKI_BROJ AND PRVA.STORNO = DRUGA.STORNO GROUP BY SERIJSKI_BROJ, GODINA_TRANSAKCIJE, STORNO HAVING count(*) > 1)");

				executeStatement(
						st,
						"UPDATE BLAGAJNICKE_TRANSAKCIJE_F PRVA SET POPRAVAK = VALID_COL WHERE EXISTS "
								+ "(SELECT BR_RACUNA, GODINA_TRANSAKCIJE "
								+ " FROM BLAGAJNICKE_TRANSAKCIJE_F DRUGA "
								+ " WHERE PRVA.BR_RACUNA = DRUGA.BR_RACUNA "
								+ " AND PRVA.GODINA_TRANSAKCIJE = DRUGA.GODINA_TRANSAKCIJE GROUP BY BR_RACUNA, GODINA_TRANSAKCIJE HAVING count(*) > 1)");

				// Only when duplicates were found are the key and the unique index declared with
				// POPRAVAK as an extra column. On failure each statement only prints its error.
				executeStatement(
						st,
						"ALTER TABLE BLAGAJNICKE_TRANSAKCIJE_F ADD CONSTRAINT BTF_PK "
								+ " PRIMARY KEY (SERIJSKI_BROJ, GODINA_TRANSAKCIJE, STORNO, POPRAVAK)");
				executeStatement(
						st,
						"CREATE UNIQUE INDEX BTF_IDX "
								+ " ON BLAGAJNICKE_TRANSAKCIJE_F (BR_RACUNA, GODINA_TRANSAKCIJE, POPRAVAK)");

			}

			Verzija verzija = new Verzija(1.7);
			save(verzija);
		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(st, null);
			connectionProvider.closeSafely(st2, rs2);

		}
	}

	/**
	 * Adds DAT_FISKALIZACIJE and fills it from DAT_PRIMJENE for existing rows, then records 1.8.
	 */
	public void verzija18(Verzija data) {
		if (!(data == null || data.getVerzija() < 1.8))
			return;
		Statement st = null;
		try {
			Connection connection = connectionProvider.getConnection();
			st = connection.createStatement();
			executeStatement(st,
					"ALTER TABLE POSLOVNI_PROSTOR_F ADD DAT_FISKALIZACIJE DATE");
			executeStatement(st,
					"UPDATE POSLOVNI_PROSTOR_F SET DAT_FISKALIZACIJE = DAT_PRIMJENE");
			Verzija verzija = new Verzija(1.8);
			save(verzija);
		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(st, null);

		}
	}

	/**
	 * Adds a numeric IZNOS column to the log table, then records 1.9.
	 */
	public void verzija19(Verzija data) {
		if (!(data == null || data.getVerzija() < 1.9))
			return;
		Statement st = null;
		try {
			Connection connection = connectionProvider.getConnection();
			st = connection.createStatement();
			executeStatement(st,
					"ALTER TABLE BLAGAJNICKE_TRANSAKCIJE_L ADD IZNOS NUMBER");

			Verzija verzija = new Verzija(1.9);
			save(verzija);
		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(st, null);

		}
	}

	/**
	 * Drops VALID_COL, the helper column that 1.7 adds only when it found duplicates. When the
	 * column is absent, the failure is just printed and 2.0 is still saved.
	 */
	public void verzija20(Verzija data) {
		if (!(data == null || data.getVerzija() < 2.0))
			return;
		Statement st = null;
		try {
			Connection connection = connectionProvider.getConnection();
			st = connection.createStatement();
			executeStatement(st,
					"ALTER TABLE BLAGAJNICKE_TRANSAKCIJE_F DROP COLUMN VALID_COL");
			Verzija verzija = new Verzija(2.0);
			save(verzija);
		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(st, null);

		}
	}

	/**
	 * Runs the same drop for any database still below 2.1. A column that is already gone only
	 * produces a printed message.
	 */
	public void verzija21(Verzija data) {
		if (!(data == null || data.getVerzija() < 2.1))
			return;
		Statement st = null;
		Verzija verzija = data;
		try {
			Connection connection = connectionProvider.getConnection();
			st = connection.createStatement();
			executeStatement(st,
					"ALTER TABLE BLAGAJNICKE_TRANSAKCIJE_F DROP COLUMN VALID_COL");
			verzija = new Verzija(2.1);

			save(verzija);
		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(st, null);

		}
	}

	/**
	 * Makes no schema change. It only appends 2.2, so the stored version moves past this number.
	 */
	public void verzija22(Verzija data) {
		if (!(data == null || data.getVerzija() < 2.2))
			return;
		Statement st = null;
		Verzija verzija = data;
		try {
			Connection connection = connectionProvider.getConnection();
			st = connection.createStatement();

			verzija = new Verzija(2.2);

			save(verzija);
		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(st, null);

		}
	}
	/**
	 * Also changes no schema and only appends 2.3.
	 */
	public void verzija23(Verzija data) {
		if (!(data == null || data.getVerzija() < 2.3))
			return;
		Statement st = null;
		Verzija verzija = data;
		try {
			Connection connection = connectionProvider.getConnection();
			st = connection.createStatement();

			verzija = new Verzija(2.3);

			save(verzija);
		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(st, null);

		}
	}
	/**
	 * Adds AKTIVAN as a non-null bit column. Step 2.5 later sets it to TRUE for every ID except
	 * ADMIN and SYS.
	 */
	public void verzija24(Verzija data) {
		if (!(data == null || data.getVerzija() < 2.4))
			return;
		Statement st = null;
		Verzija verzija = data;
		try {
			Connection connection = connectionProvider.getConnection();
			st = connection.createStatement();
			executeStatement(st, "ALTER TABLE ODGOVORNA_OSOBA_F ADD COLUMN AKTIVAN BIT NOT NULL");

			verzija = new Verzija(2.4);

			save(verzija);
		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(st, null);

		}
	}
	/**
	 * Rebuilds the keys of the fiscal tables on non-null columns. It drops the old constraints,
	 * tightens the column types, re-creates the keys with or without POPRAVAK depending on
	 * duplicates, restores the foreign keys and then records 2.5. Most statements here must
	 * succeed, or the process exits.
	 */
	public void verzija25(Verzija data) {
		if (!(data == null || data.getVerzija() < 2.5))
			return;
		Statement st = null;
		PreparedStatement st2 = null;
		ResultSet rs2 = null;
		Verzija verzija = data;
		try {
			Connection connection = connectionProvider.getConnection();
			st = connection.createStatement();
			// Dropping every constraint first lets the columns be altered. Names that were never
			// created only print an error.
			executeStatement(st,
                    "ALTER TABLE ODGOVORNA_OSOBA_F DROP CONSTRAINT OOF_FK");
			executeStatement(st, "ALTER TABLE ODGOVORNA_OSOBA_F DROP CONSTRAINT OOF_OO_FK");
			executeStatement(st, "ALTER TABLE ODGOVORNA_OSOBA_F DROP CONSTRAINT OOF_PK");
			executeStatement(st, "ALTER TABLE BLAGAJNICKE_TRANSAKCIJE_F DROP CONSTRAINT BTF_BT_FK");
			executeStatement(st, "ALTER TABLE BLAGAJNICKE_TRANSAKCIJE_F DROP CONSTRAINT BT_FK");
			executeStatement(st, "ALTER TABLE BLAGAJNICKE_TRANSAKCIJE_L DROP CONSTRAINT BTL_BTF_FK");
			executeStatement(st, "ALTER TABLE BLAGAJNICKE_TRANSAKCIJE_L DROP CONSTRAINT BTFL_FK");
			executeStatement(st, "ALTER TABLE BLAGAJNICKE_TRANSAKCIJE_F DROP CONSTRAINT BTF_PK");
			executeStatement(st, "ALTER TABLE BLAGAJNICKE_TRANSAKCIJE_F DROP CONSTRAINT BTF_UK");
			executeStatement(st, "ALTER TABLE VERZIJA_F DROP CONSTRAINT VF_PK");
			executeStatement(st, "ALTER TABLE POSLOVNI_PROSTOR_F DROP CONSTRAINT PPF_PK");
			
			// These changes go through executeStatementOrExit. If one fails, the JVM exits with
			// status 1, so the catch below never sees it and 2.5 is not saved.
			executeStatementOrExit(st,
                    "ALTER TABLE BLAGAJNICKE_TRANSAKCIJE_F ALTER COLUMN SERIJSKI_BROJ VARCHAR(10) NOT NULL");
			executeStatementOrExit(st,
                    "ALTER TABLE BLAGAJNICKE_TRANSAKCIJE_F ALTER COLUMN GODINA_TRANSAKCIJE VARCHAR(4) NOT NULL");
			executeStatementOrExit(st,
					"ALTER TABLE BLAGAJNICKE_TRANSAKCIJE_F ALTER COLUMN STORNO BIT NOT NULL");
			executeStatementOrExit(st,
                    "ALTER TABLE BLAGAJNICKE_TRANSAKCIJE_F ALTER COLUMN BR_RACUNA VARCHAR(20) NOT NULL");
			executeStatementOrExit(st,
					"ALTER TABLE BLAGAJNICKE_TRANSAKCIJE_F ALTER COLUMN POPRAVAK NUMBER NOT NULL");
			executeStatementOrExit(st,
                    "ALTER TABLE ODGOVORNA_OSOBA_F ALTER COLUMN ID VARCHAR(5) NOT NULL");
			executeStatementOrExit(st,
                    "ALTER TABLE VERZIJA_F ALTER COLUMN VERZIJA NUMBER NOT NULL");
			executeStatementOrExit(st,
                    "ALTER TABLE VERZIJA_F ALTER COLUMN DAT_INSTALACIJE DATE NOT NULL");
			boolean found = false;
			st2 = connection
					.prepareStatement("SELECT SERIJSKI_BROJ, GODINA_TRANSAKCIJE, STORNO, count(*) "
                            + " FROM BLAGAJNICKE_TRANSAKCIJE_F "
							+ " GROUP BY SERIJSKI_BROJ, GODINA_TRANSAKCIJE, STORNO HAVING count(*) > 1");

			rs2 = st2.executeQuery();
			while (rs2.next()) {
				found = true;
			}
			rs2.close();
			st2.close();
			// This is the same rule as in 1.7: POPRAVAK joins the primary key only if some serial,
			// year and storno combination still repeats.
			if (found)
				executeStatementOrExit(st,
						"ALTER TABLE BLAGAJNICKE_TRANSAKCIJE_F ADD CONSTRAINT BTF_PK "
								+ " PRIMARY KEY (SERIJSKI_BROJ, GODINA_TRANSAKCIJE, STORNO, POPRAVAK)");
			else
				executeStatementOrExit(st,
						"ALTER TABLE BLAGAJNICKE_TRANSAKCIJE_F ADD CONSTRAINT BTF_PK "
								+ " PRIMARY KEY (SERIJSKI_BROJ, GODINA_TRANSAKCIJE, STORNO)");
			found = false;
			st2 = connection
					.prepareStatement("SELECT BR_RACUNA, godina_transakcije, count(*) "
                            + " FROM BLAGAJNICKE_TRANSAKCIJE_F"
							+ " GROUP BY BR_RACUNA, GODINA_TRANSAKCIJE HAVING count(*) > 1");		

			rs2 = st2.executeQuery();
			while (rs2.next()) {
				found = true;
			}
			rs2.close();
			st2.close();
			// The unique constraint on bill number and year widens to POPRAVAK only if a bill
			// number still repeats within a year.
			if (found)
				executeStatementOrExit(st,
						"ALTER TABLE BLAGAJNICKE_TRANSAKCIJE_F ADD CONSTRAINT BTF_UK "
								+ "UNIQUE (BR_RACUNA,GODINA_TRANSAKCIJE,POPRAVAK)");
			else
				executeStatementOrExit(st,
						"ALTER TABLE BLAGAJNICKE_TRANSAKCIJE_F ADD CONSTRAINT BTF_UK "
                               + "UNIQUE (BR_RACUNA,GODINA_TRANSAKCIJE)");
			executeStatementOrExit(
					st,
					"ALTER TABLE BLAGAJNICKE_TRANSAKCIJE_F ADD CONSTRAINT BTF_BT_FK "
                             + " FOREIGN KEY (SERIJSKI_BROJ, GODINA_TRANSAKCIJE) REFERENCES BLAGAJNICKE_TRANSAKCIJE (SERIJSKI_BROJ, GODINA_TRANSAKCIJE) ");
			executeStatementOrExit(st, "ALTER TABLE ODGOVORNA_OSOBA_F ADD CONSTRAINT OOF_PK "
                           + " PRIMARY KEY (ID)");
			// Rows with no matching ODGOVORNA_OSOBA entry are removed first; otherwise adding
			// OOF_OO_FK below would fail and end the process.
			executeStatement(st, "DELETE FROM ODGOVORNA_OSOBA_F WHERE ID NOT IN " +
					"(SELECT IDOO FROM ODGOVORNA_OSOBA)");
			executeStatementOrExit(
					st,
					"ALTER TABLE ODGOVORNA_OSOBA_F ADD CONSTRAINT OOF_OO_FK "
                           + " FOREIGN KEY (ID) REFERENCES ODGOVORNA_OSOBA (IDOO) ");
			// Unlike its neighbours, this key may fail without stopping the step; the error is
			// only printed.
			executeStatement(st,
					"ALTER TABLE VERZIJA_F ADD CONSTRAINT VF_PK "
                               + " PRIMARY KEY (VERZIJA)");
			executeStatementOrExit(st,
					"ALTER TABLE POSLOVNI_PROSTOR_F ADD CONSTRAINT PPF_PK "
                               + " PRIMARY KEY (OIB)");
			// IDs other than ADMIN and SYS are marked active. Those two keep whatever AKTIVAN
			// value they had.
			executeStatementOrExit(st,
					"UPDATE ODGOVORNA_OSOBA_F SET AKTIVAN = TRUE WHERE ID NOT IN ('ADMIN', 'SYS')");
			
			verzija = new Verzija(2.5);

			save(verzija);
		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(st, null);
			connectionProvider.closeSafely(st2, rs2);
			// This runs in finally, so the notification is sent even when the step throws. In that
			// case verzija holds the version that was read in, which may be null.
			sendMail(verzija);
		}
	}
	/**
	 * Makes no schema change. It only appends 2.6, the last version this chain knows about.
	 */
	public void verzija26(Verzija data) {
		if (!(data == null || data.getVerzija() < 2.6))
			return;
		Statement st = null;
		Verzija verzija = data;
		try {
			Connection connection = connectionProvider.getConnection();
			st = connection.createStatement();

			verzija = new Verzija(2.6);

			save(verzija);
		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(st, null);
		}
	}

	/*
	 * Runs a statement whose failure leaves the schema unusable, so the
	 * application terminates.
	 */
	private void executeStatementOrExit(Statement st, String sql)
			throws SQLException {
		try {
			st.execute(sql);
		} catch (SQLException e) {
			System.out.println(e.getMessage());
			// System.exit does not return, and pending finally blocks do not run. That includes
			// the closeSafely calls and the notification in verzija25.
			System.exit(1);
		}
	}

	/**
	 * This is the tolerant variant. It prints the message with the SQL appended and returns
	 * normally, so the calling step continues and later saves its version.
	 */
	private void executeStatement(Statement st, String sql)
			throws SQLException {
		try {
			st.execute(sql);
		} catch (SQLException e) {
			System.out.println(e.getMessage() + sql);
		}
	}

	/**
	 * Appends a new row rather than updating an existing one. The date comes from the current
	 * system time in milliseconds. A null argument is rejected with "Prazni podaci" before any
	 * connection is taken.
	 */
	public void save(Verzija verzija) {
		if (verzija == null) {
			throw new ServiceException("Prazni podaci");
		}
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = connectionProvider.getConnection();
			statement = connection.prepareStatement(INSERT_TABLE_VF);
			statement.setDouble(1, verzija.getVerzija());
			statement.setDate(2, new Date(new java.util.Date().getTime()));

			statement.execute();
		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(statement, null);
		}

	}

	/**
	 * The argument is ignored. Because MAX without GROUP BY always returns one row, this yields
	 * true whenever VERZIJA_F can be queried. If the table is missing, it throws ServiceException
	 * instead of returning false.
	 */
	public boolean exists(Verzija verzija) {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {

			connection = connectionProvider.getConnection();
			statement = connection.prepareStatement(SELECT_TABLE_VF);
			rs = statement.executeQuery();

			if (!rs.next()) {
				return false;
			}
			return true;

		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(statement, rs);
		}
	}

	/**
	 * If VERZIJA_F already exists, the CREATE fails and is rethrown as ServiceException.
	 * executeAndUpdate therefore calls this only after the missing-table message has been matched.
	 */
	public void init() {
		Statement statement = null;
		try {
			Connection connection = connectionProvider.getConnection();
			statement = connection.createStatement();
			statement.execute(CREATE_TABLE_VF);
		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(statement, null);
		}

	}

	/**
	 * Set the {@link ConnectionProvider}.
	 * 
	 * @param connectionProvider
	 *            the connection provider
	 */
	public void setConnectionProvider(ConnectionProvider connectionProvider) {
		this.connectionProvider = connectionProvider;
	}

	/**
	 * Set the {@link OdgovornaOsobaDataService}.
	 * 
	 * @param odgovornaOsobaDataService
	 *            the odgovorna osoba data service
	 */
	public void setOdgovornaOsobaDataService(
			OdgovornaOsobaDataService odgovornaOsobaDataService) {
		this.odgovornaOsobaDataService = odgovornaOsobaDataService;
	}

	public void setPoslovniProstorDataService(
			PoslovniProstorDataService poslovniProstorDataService) {
		this.poslovniProstorDataService = poslovniProstorDataService;
	}

	public void setRacunDataService(RacunDataService racunDataService) {
		this.racunDataService = racunDataService;
	}

	/**
	 * The serial service supplies the key that sendMail sends as the user id. It must be set
	 * before verzija25 runs.
	 */
	public void setSerialDataService(SerialDataService serialDataService) {
		this.serialDataService = serialDataService;
	}
}
