/*
 * Reads and writes Racun records kept in an Access database, using Access SQL functions such as
 * IIF, SWITCH, FORMAT and DateDiff. Source rows live in BLAGAJNICKE_TRANSAKCIJE. A companion table
 * BLAGAJNICKE_TRANSAKCIJE_F, keyed by serial, year and storno flag, holds BR_RACUNA, ZKI, JIR,
 * paragon, POSLANO and print count. BLAGAJNICKE_TRANSAKCIJE_L holds send results. init gives each
 * unlinked transaction the next yearly number and inserts its _F row; the finders join both
 * tables; the save methods update single _F columns after confirming the key and number. When a
 * query fails because _F or _L is missing, initOnError creates both tables and most callers retry.
 */
package hr.taltalix.mjenjacnicaFiskal.model.data.persistence;

import hr.taltalix.common.config.BeanConfigurator;
import hr.taltalix.common.data.ServiceException;
import hr.taltalix.common.utilities.DateUtilities;
import hr.taltalix.mjenjacnicaFiskal.model.data.FiskalLog;
import hr.taltalix.mjenjacnicaFiskal.model.data.Mjenjacnica;
import hr.taltalix.mjenjacnicaFiskal.model.data.PoslovniProstor;
import hr.taltalix.mjenjacnicaFiskal.model.data.Racun;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JDBC implementation of RacunDataService. Every method fetches the connection from
 * connectionProvider and closes only its own statement and result set through closeSafely; the
 * connection itself is never closed here. The four collaborators arrive through setters, and all
 * finders assemble each Racun from the same 23-column query.
 */
public class RacunDataServiceAccessImpl implements RacunDataService {

    private static final Log LOGGER = LogFactory.getLog(RacunDataServiceAccessImpl.class);

    /**
     * Supplies the connection and the closeSafely helper used in every finally block.
     */
    private ConnectionProvider connectionProvider;

	/**
	 * Turns the code in column 15 of each row into an object, with one lookup per row.
	 */
	private OdgovornaOsobaDataService odgovornaOsobaDataService;
	
	/**
	 * Provides the fiscal start date that bounds most queries, plus the labels, OIB and header
	 * text copied onto each Racun.
	 */
	private PoslovniProstorDataService poslovniProstorDataService;
	
	/**
	 * Read only by findLastOne, for the period that sets its time window.
	 */
	private ConfigurationService configurationService;
	
	
	/**
	 * Base query; every WHERE_ fragment starts with AND so it can be appended directly. The INNER
	 * JOIN matches on serial and year only, so a transaction with both a non-storno and a storno
	 * _F row comes back twice, once per _F.storno value. Amounts are multiplied by -1 for a storno
	 * row and again when sb_alfa is 'O'. For an amount of 100 this gives 100 for a plain 'P', -100
	 * for a plain 'O', -100 for a storno 'P' and 100 for a storno 'O'. Column 5 joins the
	 * transaction date with the storno time for storno rows. SWITCH maps payment codes to one
	 * letter and yields Null for any other code.
	 */
	private String SELECT_TABLE_RACUN = "SELECT " +
					" BLAGAJNICKE_TRANSAKCIJE.SERIJSKI_BROJ, " + //1
					"'A' as MATICNI_BROJ, " + 
					" sb_alfa as oznaka_naplatnog_uredaja, " + //3
					"BR_RACUNA, " + //4
					"FORMAT(datum_i_vrijeme_transakcije, 'dd.mm.yyyy') & FORMAT(IIF(BLAGAJNICKE_TRANSAKCIJE_F.storno, vrijeme_storna, datum_i_vrijeme_transakcije), ' Hh:Nn:Ss')"+  //5
					", opis, " + //6
					"IIF(BLAGAJNICKE_TRANSAKCIJE_F.storno, -1, 1) * IIF(BLAGAJNICKE_TRANSAKCIJE.sb_alfa = 'O', -1, 1) * iznos_u_kunama, " + //7
					"IIF(BLAGAJNICKE_TRANSAKCIJE_F.storno, -1, 1) * IIF(BLAGAJNICKE_TRANSAKCIJE.sb_alfa = 'O', -1, 1) * brutto_iznos, " + //8
					"postotak_provizije, " + //9
					"IIF(BLAGAJNICKE_TRANSAKCIJE_F.storno, -1, 1) * IIF(BLAGAJNICKE_TRANSAKCIJE.sb_alfa = 'O', -1, 1) * iznos_provizije," + //10
					"SWITCH(" +
					"ti_id_instrumenta_p = 'GOT', 'G', ti_id_instrumenta_p = 'CEK', 'C', ti_id_instrumenta_p = 'DEB', 'K', ti_id_instrumenta_p = 'FXCEK', 'C', ti_id_instrumenta_p = 'KRED', 'K') " + 
					"as nacin_placanja, " + //11
					"BLAGAJNICKE_TRANSAKCIJE_F.storno, storno_opis, vrijeme_storna, sifra_odgovorne_osobe," + //12, 13, 14, 15
					"zki, jir, paragon, BLAGAJNICKE_TRANSAKCIJE.GODINA_TRANSAKCIJE, VALUTA_SLOVCANO, PRIMJENJENI_TECAJ, IIF(BLAGAJNICKE_TRANSAKCIJE_F.storno, -1, 1) * IIF(BLAGAJNICKE_TRANSAKCIJE.sb_alfa = 'O', -1, 1) * IZNOS_U_VALUTI, br_ispisa " + //16,17,18,19,20,21,22,23
			" FROM (BLAGAJNICKE_TRANSAKCIJE INNER JOIN BLAGAJNICKE_TRANSAKCIJE_F" +
			" ON BLAGAJNICKE_TRANSAKCIJE.SERIJSKI_BROJ = BLAGAJNICKE_TRANSAKCIJE_F.SERIJSKI_BROJ" +
					" AND BLAGAJNICKE_TRANSAKCIJE.GODINA_TRANSAKCIJE = BLAGAJNICKE_TRANSAKCIJE_F.GODINA_TRANSAKCIJE) "+
					"WHERE sb_alfa in ('O', 'P')";
			
			
	/**
	 * Only the first row is read, and its seven columns go to the Mjenjacnica constructor in this
	 * order.
	 */
	private String SELECT_MATICNI_BR = "SELECT " +
				" MATICNI_BROJ, NAZIV1, NAZIV2, NAZIV_BANKE, PBR_I_MJESTO, ULICA_I_BROJ, IME_PRINTERA" +
				" FROM MJENJACNICA";
				
			
	/**
	 * DateDiff in whole days, with the parameter first, so a transaction on the bound day or later
	 * passes whatever its time of day.
	 */
	private String WHERE_FROM_DATE = " AND DateDiff ('d',  ?, datum_i_vrijeme_transakcije) >= 0";	

			
	/**
	 * Filters by serial alone, not by year, so rows from different years with the same serial all
	 * match.
	 */
	private String WHERE_BY_SERIAL = " AND BLAGAJNICKE_TRANSAKCIJE.SERIJSKI_BROJ = ?";
	
			
	/**
	 * Rebuilds an effective timestamp from the transaction date and either vrijeme_storna when it
	 * is set or the transaction time, then keeps rows less than the parameter's seconds old that
	 * have no JIR and POSLANO false. The time part is chosen by whether vrijeme_storna is set, not
	 * by the _F storno flag as in column 5 of the base query.
	 */
	private String WHERE_LAST_ONE = " AND DateDiff ('s',  CDATE(FORMAT(datum_i_vrijeme_transakcije, 'dd.mm.yyyy') & FORMAT(" +
				"IIF(vrijeme_storna IS NOT NULL, vrijeme_storna, " +
				"datum_i_vrijeme_transakcije), ' hh:nn:ss')), Now()) < ? " + 
				" AND jir IS NULL AND NOT POSLANO";	
	
	/**
	 * A JIR counts as missing when it is Null or has length zero; WHERE_FISKALIZIRANI is the exact
	 * complement for the same date bound.
	 */
	private String WHERE_NEFISKALIZIRANI = " AND DateDiff ('d',  ?, datum_i_vrijeme_transakcije) >= 0 AND (JIR IS NULL OR Len(JIR) = 0)";
		
	/**
	 * Same calendar day as the parameter; appended after another date fragment, it takes the next
	 * parameter index.
	 */
	private String WHERE_DATE = " AND DateDiff ('d', ?, datum_i_vrijeme_transakcije) = 0";

	private String WHERE_FISKALIZIRANI = " AND DateDiff ('d',  ?, datum_i_vrijeme_transakcije) >= 0 AND JIR IS NOT NULL AND Len(JIR) > 0"; 
	
	/**
	 * Column order here must match the ten positional values of INSERT_TABLE_BTF and the parameter
	 * order in saveRbr.
	 */
	private static final String CREATE_TABLE_BTF = "CREATE TABLE BLAGAJNICKE_TRANSAKCIJE_F " +
			"(SERIJSKI_BROJ VARCHAR(10), GODINA_TRANSAKCIJE VARCHAR(4), STORNO BIT, BR_RACUNA VARCHAR(20), ZKI VARCHAR(32), JIR VARCHAR(36), PARAGON VARCHAR(100), POSLANO BIT, BR_ISPISA NUMBER, POPRAVAK NUMBER)";
	
	/**
	 * No column list, so the values land purely by position in the table created by
	 * CREATE_TABLE_BTF.
	 */
	private static final String INSERT_TABLE_BTF = "INSERT INTO BLAGAJNICKE_TRANSAKCIJE_F VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	private static final String UPDATE_TABLE_BTF = "UPDATE BLAGAJNICKE_TRANSAKCIJE_F SET ZKI = ?, JIR = ?, PARAGON = ?, POSLANO = ?, BR_ISPISA = ? WHERE SERIJSKI_BROJ = ? AND GODINA_TRANSAKCIJE = ? AND STORNO = ? ";
	
	
	/**
	 * Tests only that a source transaction exists for serial and year, whatever its storno state.
	 */
	private String CHK_BT = "SELECT SERIJSKI_BROJ FROM BLAGAJNICKE_TRANSAKCIJE WHERE SERIJSKI_BROJ = ? AND GODINA_TRANSAKCIJE = ?";
	
	/**
	 * Needs the source row's own STORNO column to equal the flag, which proves the transaction
	 * itself was cancelled.
	 */
	private String CHK_BT_STORNO = "SELECT SERIJSKI_BROJ FROM BLAGAJNICKE_TRANSAKCIJE WHERE SERIJSKI_BROJ = ? AND GODINA_TRANSAKCIJE = ? AND STORNO = ?";
	
	/**
	 * True when an _F row already exists for this serial, year and storno key, whatever its
	 * number.
	 */
	private String CHK_BTF = "SELECT BR_RACUNA FROM BLAGAJNICKE_TRANSAKCIJE_F WHERE SERIJSKI_BROJ = ? AND GODINA_TRANSAKCIJE = ? AND STORNO = ?";
	
	/**
	 * Same key as CHK_BTF plus the number, which confirms that a Racun still carries the number
	 * stored for it.
	 */
	private String CHK_BTF_RBR = "SELECT BR_RACUNA FROM BLAGAJNICKE_TRANSAKCIJE_F WHERE SERIJSKI_BROJ = ? AND GODINA_TRANSAKCIJE = ? AND STORNO = ? AND BR_RACUNA = ?";
	
	/**
	 * Detects a number already used by any row of that year, under any serial or storno flag.
	 */
	private String CHK_BTF_RBR_ONLY = "SELECT BR_RACUNA FROM BLAGAJNICKE_TRANSAKCIJE_F WHERE GODINA_TRANSAKCIJE = ? AND BR_RACUNA = ?";
	
	private String CHK_BTF_NEFISKALIZIRAN = "SELECT BR_RACUNA FROM BLAGAJNICKE_TRANSAKCIJE_F WHERE SERIJSKI_BROJ = ? AND GODINA_TRANSAKCIJE = ? AND STORNO = ? AND (JIR IS NULL OR Len(JIR) = 0) ";
	
	/**
	 * Whole-table test with no year or date bound.
	 */
	private String CHK_POSTOJE_NEFISKALIZIRANI = "SELECT BR_RACUNA FROM BLAGAJNICKE_TRANSAKCIJE_F WHERE JIR IS NULL OR Len(JIR) = 0";
	
	/**
	 * INT turns the stored text into a number so the maximum is numeric. A year with no rows gives
	 * Null, read as 0, so getMax returns 1.
	 */
	private String MAX_BR_RACUNA = "SELECT MAX(INT(BR_RACUNA)) FROM BLAGAJNICKE_TRANSAKCIJE_F WHERE GODINA_TRANSAKCIJE = ?";
	
	/**
	 * Lists source transactions that still need an _F row. The first branch finds transactions
	 * with no non-storno _F row; the second finds cancelled transactions with no storno _F row.
	 * Both are bounded by the fiscal start date. A storno entry's DATUM uses the cancellation
	 * time, so it is ordered by when it was cancelled, not when the transaction happened. Ties on
	 * the same second are broken by STORNO descending and then by serial.
	 */
	private String NEPOVEZANI_RACUNI = "SELECT * FROM ("+
				"SELECT SERIJSKI_BROJ, GODINA_TRANSAKCIJE, FALSE AS STORNO, FORMAT(datum_i_vrijeme_transakcije, 'dd.mm.yyyy Hh:Nn:Ss') AS DATUM " +
				" FROM BLAGAJNICKE_TRANSAKCIJE " +
				" WHERE NOT EXISTS (" +
				"SELECT SERIJSKI_BROJ " +
				" FROM BLAGAJNICKE_TRANSAKCIJE_F " +
				" WHERE BLAGAJNICKE_TRANSAKCIJE.GODINA_TRANSAKCIJE = BLAGAJNICKE_TRANSAKCIJE_F.GODINA_TRANSAKCIJE " +
				" AND BLAGAJNICKE_TRANSAKCIJE.SERIJSKI_BROJ = BLAGAJNICKE_TRANSAKCIJE_F.SERIJSKI_BROJ AND NOT BLAGAJNICKE_TRANSAKCIJE_F.STORNO)" +
				" AND DateDiff ('d',  ?, datum_i_vrijeme_transakcije) >= 0" + 
				" AND sb_alfa in ('O', 'P')" +
				"UNION ALL " +
				"SELECT SERIJSKI_BROJ, GODINA_TRANSAKCIJE, TRUE AS STORNO, FORMAT(datum_i_vrijeme_transakcije, 'dd.mm.yyyy') & FORMAT(vrijeme_storna, ' Hh:Nn:Ss') AS DATUM  " +
				" FROM BLAGAJNICKE_TRANSAKCIJE " +
				" WHERE STORNO AND NOT EXISTS (" +
				"SELECT SERIJSKI_BROJ " +
				" FROM BLAGAJNICKE_TRANSAKCIJE_F " +
				" WHERE BLAGAJNICKE_TRANSAKCIJE.GODINA_TRANSAKCIJE = BLAGAJNICKE_TRANSAKCIJE_F.GODINA_TRANSAKCIJE " +
				" AND BLAGAJNICKE_TRANSAKCIJE.SERIJSKI_BROJ = BLAGAJNICKE_TRANSAKCIJE_F.SERIJSKI_BROJ AND BLAGAJNICKE_TRANSAKCIJE_F.STORNO)" +
				" AND DateDiff ('d',  ?, datum_i_vrijeme_transakcije) >= 0 " + 
				" AND sb_alfa in ('O', 'P')" +
				")" +
			" ORDER BY year(datum), month(datum), day(datum), hour(datum), minute(datum), second(datum), STORNO DESC, SERIJSKI_BROJ";
	
	/**
	 * Created together with _F in initOnError; column order must follow INSERT_TABLE_BTL.
	 */
	private static final String CREATE_TABLE_BTL = "CREATE TABLE BLAGAJNICKE_TRANSAKCIJE_L " +
			"(SERIJSKI_BROJ VARCHAR(10), GODINA_TRANSAKCIJE VARCHAR(4), STORNO BIT, ID_PORUKE VARCHAR(36), DAT_SLANJA DATETIME, DAT_OBRADE DATETIME, SIFRA_GRESKE VARCHAR(4), OPIS_GRESKE VARCHAR(250), IZNOS NUMBER)";
	
	/**
	 * Nine positional values, bound in saveLog in this column order.
	 */
	private static final String INSERT_TABLE_BTL = "INSERT INTO BLAGAJNICKE_TRANSAKCIJE_L VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
	
	/**
	 * Log entries whose send date falls on the parameter day. DAT_OBRADE is returned as text so
	 * the time survives parsing with simpleDateFormat.
	 */
	private String SELECT_TABLE_LOG = "SELECT " +
			" SERIJSKI_BROJ, GODINA_TRANSAKCIJE, STORNO, " + //1, 2, 3 
			"        DAT_SLANJA, FORMAT(DAT_OBRADE, 'dd.mm.yyyy Hh:Nn:Ss'), " + //4, 5
			"        SIFRA_GRESKE, OPIS_GRESKE " +
			" FROM " +
			" BLAGAJNICKE_TRANSAKCIJE_L " +
			" WHERE " +
			" DateDiff ('d', ?, DAT_SLANJA) = 0 ORDER BY DAT_OBRADE, SERIJSKI_BROJ, STORNO DESC";
	
	/**
	 * Starts from log rows and left joins _F on the full three-part key, then the transaction on
	 * serial and year. Only entries logged as FISKALIZIRAN on that day are kept. Column 3 uses the
	 * same sign rule as the base query. Column 6 is the number as an integer so it can be compared
	 * against the switch number, while the ORDER BY uses the stored text column.
	 */
	private String SELECT_FOR_REPORT = "SELECT " +
			" BR_RACUNA, FORMAT(datum_i_vrijeme_transakcije, 'dd.mm.yyyy') & FORMAT(IIF(BLAGAJNICKE_TRANSAKCIJE_F.storno, vrijeme_storna, datum_i_vrijeme_transakcije), ' Hh:Nn:Ss'), "+  //1, 2
			" IIF(BLAGAJNICKE_TRANSAKCIJE_F.storno, -1, 1) * IIF(BLAGAJNICKE_TRANSAKCIJE.sb_alfa = 'O', -1, 1) * iznos_u_kunama, SWITCH(ti_id_instrumenta_p = 'GOT', 'G', ti_id_instrumenta_p = 'CEK', 'C', ti_id_instrumenta_p = 'DEB', 'K', ti_id_instrumenta_p = 'FXCEK', 'C', ti_id_instrumenta_p = 'KRED', 'K') as nacin_placanja, sifra_odgovorne_osobe, INT(BR_RACUNA) " + //3, 4, 5, 6
			" FROM " +
			"((BLAGAJNICKE_TRANSAKCIJE_L LEFT JOIN BLAGAJNICKE_TRANSAKCIJE_F " +
			"        ON BLAGAJNICKE_TRANSAKCIJE_L.SERIJSKI_BROJ = BLAGAJNICKE_TRANSAKCIJE_F.SERIJSKI_BROJ "+
			"AND BLAGAJNICKE_TRANSAKCIJE_L.GODINA_TRANSAKCIJE = BLAGAJNICKE_TRANSAKCIJE_F.GODINA_TRANSAKCIJE " +
			"AND BLAGAJNICKE_TRANSAKCIJE_L.STORNO = BLAGAJNICKE_TRANSAKCIJE_F.STORNO) " + 
			"       LEFT JOIN BLAGAJNICKE_TRANSAKCIJE " + 
			"        ON BLAGAJNICKE_TRANSAKCIJE.SERIJSKI_BROJ = BLAGAJNICKE_TRANSAKCIJE_L.SERIJSKI_BROJ "+
				"AND BLAGAJNICKE_TRANSAKCIJE.GODINA_TRANSAKCIJE = BLAGAJNICKE_TRANSAKCIJE_L.GODINA_TRANSAKCIJE) " +
				"WHERE DateDiff ('d', ?, DAT_SLANJA) = 0 AND OPIS_GRESKE = 'FISKALIZIRAN' ORDER BY BR_RACUNA";
	
	/**
	 * Smallest numeric BR_RACUNA among that day's log rows that have IZNOS set. It marks where
	 * findLogForReportByDate stops flipping signs.
	 */
	private String RBR_FOR_SWICH_SIGN = "SELECT " +
			" MIN(INT(BR_RACUNA)) " + 
			" FROM " +
			"(BLAGAJNICKE_TRANSAKCIJE_L LEFT JOIN BLAGAJNICKE_TRANSAKCIJE_F " +
			"        ON BLAGAJNICKE_TRANSAKCIJE_L.SERIJSKI_BROJ = BLAGAJNICKE_TRANSAKCIJE_F.SERIJSKI_BROJ "+
			"AND BLAGAJNICKE_TRANSAKCIJE_L.GODINA_TRANSAKCIJE = BLAGAJNICKE_TRANSAKCIJE_F.GODINA_TRANSAKCIJE " +
			"AND BLAGAJNICKE_TRANSAKCIJE_L.STORNO = BLAGAJNICKE_TRANSAKCIJE_F.STORNO) " +  
				"WHERE BLAGAJNICKE_TRANSAKCIJE_L.IZNOS IS NOT NULL AND DateDiff ('d', ?, DAT_SLANJA) = 0";
	
	/**
	 * Earliest install date among VERZIJA_F rows with VERZIJA of at least 1.7; Null when none
	 * qualify.
	 */
	private String DAT_VERZIJA_17 = "SELECT MIN(DAT_INSTALACIJE) " + 
			" FROM VERZIJA_F WHERE VERZIJA >= 1.7";
	
	/**
	 * ZKI and JIR are always written together; the WHERE has no BR_RACUNA, which is why saveJIR
	 * first calls existsWithRbr.
	 */
	private static final String UPDATE_TABLE_BTF_ZKI = "UPDATE BLAGAJNICKE_TRANSAKCIJE_F SET ZKI = ?, JIR = ? WHERE SERIJSKI_BROJ = ? AND GODINA_TRANSAKCIJE = ? AND STORNO = ? ";

	/**
	 * Each of these single-column updates is keyed on serial, year and storno only; the callers
	 * check the number beforehand.
	 */
	private static final String UPDATE_TABLE_BTF_PARAGON = "UPDATE BLAGAJNICKE_TRANSAKCIJE_F SET PARAGON = ? WHERE SERIJSKI_BROJ = ? AND GODINA_TRANSAKCIJE = ? AND STORNO = ? ";

	private static final String UPDATE_TABLE_BTF_POSLANO = "UPDATE BLAGAJNICKE_TRANSAKCIJE_F SET POSLANO = ? WHERE SERIJSKI_BROJ = ? AND GODINA_TRANSAKCIJE = ? AND STORNO = ? ";
	
	private static final String UPDATE_TABLE_BTF_BRISPISA = "UPDATE BLAGAJNICKE_TRANSAKCIJE_F SET BR_ISPISA = ? WHERE SERIJSKI_BROJ = ? AND GODINA_TRANSAKCIJE = ? AND STORNO = ? ";

	/**
	 * Reads back the stored values for one key and number. POSLANO is at position 4, but
	 * provjeraRacunaNijeMijenjan compares only positions 1, 2, 3 and 5.
	 */
	private static final String CHECK_TABLE_BTF = "SELECT ZKI, JIR, PARAGON, POSLANO, BR_ISPISA FROM BLAGAJNICKE_TRANSAKCIJE_F WHERE SERIJSKI_BROJ = ? AND GODINA_TRANSAKCIJE = ? AND STORNO = ? AND BR_RACUNA = ?";

	
	/**
	 * Pattern for the dd.mm.yyyy Hh:Nn:Ss text that the queries produce with FORMAT. One instance
	 * is shared by every method of this object.
	 */
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	
	@Override
	public List<Racun> findAll() {
		PreparedStatement statement = null;
		ResultSet rs = null;
		List<Racun> data = new LinkedList<Racun>();
		try {
			// Both lookups run once per call and are shared by every Racun built in the loop.
			PoslovniProstor poslovniProstor = poslovniProstorDataService.find();
			Mjenjacnica mjenjacnica = getMjenjacnica();
			Connection connection = connectionProvider.getConnection();
			statement = connection.prepareStatement(SELECT_TABLE_RACUN + WHERE_FROM_DATE + " ORDER BY CINT(IIF(BR_RACUNA IS NULL, 0, BR_RACUNA))");
			// Without a fiscal date the lower bound becomes the current day, so only rows from
			// today onward are returned.
			if (poslovniProstor.getDatumFiskalizacije() != null) {
				long date = poslovniProstor.getDatumFiskalizacije().getTime();
				statement.setDate(1, new Date(date));
			} else {
				statement.setDate(1, new Date(new java.util.Date().getTime()));
			}
			rs = statement.executeQuery();
			// The column indexes below follow SELECT_TABLE_RACUN. The same mapping is repeated in
			// every finder, so a change to the query needs the same change in each of them.
			while (rs.next()) {
				Racun racun = new Racun();
				racun.setSerijskiBroj(rs.getString(1));
				racun.setUSustavuPdv(true);
				racun.setOznakaPoslovnogProstora(poslovniProstor.getOznakaPoslovnogProstora());
				racun.setNaknadnaDostavaFiskRacuna(false);
				racun.setOznakaNaplatnogUredjaja(poslovniProstor.getOznakaNaplatnogUredaja());
				racun.setRedniBrojRacuna(rs.getString(4));
				// Column 5 arrives as text in dd.MM.yyyy HH:mm:ss form, with the storno time for
				// storno rows, and is parsed with the shared pattern.
				racun.setDatumVrijeme(DateUtilities.getParsed(rs.getString(5), simpleDateFormat));
				racun.setOpis(rs.getString(6));
				racun.setNetto(rs.getBigDecimal(7));
				racun.setBrutto(rs.getBigDecimal(8));
				racun.setPostotakProvizije(rs.getBigDecimal(9));
				racun.setProvizija(rs.getBigDecimal(10));
				racun.setNacinPlacanja(rs.getString(11));
				racun.setStorno(rs.getBoolean(12));
				racun.setStornoOpis(rs.getString(13));
				racun.setVrijemeStorna(rs.getDate(14));
				racun.setOdgovornaOsoba(odgovornaOsobaDataService.findById(rs.getString(15)));
				racun.setZastitniKod(rs.getString(16));
				racun.setJir(rs.getString(17));
				racun.setParagonBroj(rs.getString(18));
				racun.setGodina(rs.getString(19));
				racun.setValuta(rs.getString(20));
				racun.setPrimjenjeniTecaj(rs.getBigDecimal(21));
				racun.setIznosUValuti(rs.getBigDecimal(22));
				// JDBC getInt returns 0 for Null, so a row never printed reads as a count of 0.
				racun.setBrIspisa(rs.getInt(23));
				
				
				racun.setOib(poslovniProstor.getOib());
				racun.setNaziv(getNazivZaglavljaRacuna(poslovniProstor));
				racun.setMjenjacnica(mjenjacnica);
				// The flag starts false above and is raised only for rows that already have a
				// stored ZKI.
				if(racun.getZastitniKod() != null) {
					racun.setNaknadnaDostavaFiskRacuna(true);
				}
				data.add(racun);
			}
		} catch (Exception e) {
			// A missing table is recognised only by the driver's message text, in English or
			// Croatian. Any other message, or a different driver wording, falls through to the
			// ServiceException.
			if (e.getMessage().contains("cannot find the input table or query 'BLAGAJNICKE_TRANSAKCIJE_F'") 
					|| e.getMessage().contains("cannot find the input table or query 'BLAGAJNICKE_TRANSAKCIJE_L'")
					|| e.getMessage().contains("ne može pronaći ulaznu tablicu")) {
				initOnError();
				return findAll();
			}
			throw new ServiceException(e.getMessage(), e);
		} finally {
			// Runs on every path, including the retry and the early returns, so the statement and
			// result set of this attempt are always released.
			connectionProvider.closeSafely(statement, rs);
		}
		return data;
	}

	/**
	 * Builds a three-line header: name, then street, a space, the house number with its suffix
	 * attached directly, and finally the settlement. A null part is concatenated as the text null.
	 */
	private String getNazivZaglavljaRacuna(PoslovniProstor poslovniProstor) {
		return poslovniProstor.getNaziv() + "\n" +
				poslovniProstor.getUlica() + " " + poslovniProstor.getKucniBroj() + poslovniProstor.getKucniBrojDodatak() + "\n" +
				poslovniProstor.getNaselje();
	}
	
	@Override
	public List<Racun> findAllNefiskalizirani() {
		PreparedStatement statement = null;
		ResultSet rs = null;
		List<Racun> data = new LinkedList<Racun>();
		try {
			PoslovniProstor poslovniProstor = poslovniProstorDataService.find();
			Mjenjacnica mjenjacnica = getMjenjacnica();
			Connection connection = connectionProvider.getConnection();
			statement = connection.prepareStatement(SELECT_TABLE_RACUN + WHERE_NEFISKALIZIRANI + " ORDER BY CINT(IIF(BR_RACUNA IS NULL, 0, BR_RACUNA))");
			if (poslovniProstor.getDatumFiskalizacije() != null) {
				long date = poslovniProstor.getDatumFiskalizacije().getTime();
				statement.setDate(1, new Date(date));
			} else {
				return data;
			}
			rs = statement.executeQuery();
			while (rs.next()) {
				Racun racun = new Racun();
				racun.setSerijskiBroj(rs.getString(1));
				racun.setUSustavuPdv(true);
				racun.setOznakaPoslovnogProstora(poslovniProstor.getOznakaPoslovnogProstora());
				racun.setNaknadnaDostavaFiskRacuna(false);
				racun.setOznakaNaplatnogUredjaja(poslovniProstor.getOznakaNaplatnogUredaja());
				racun.setRedniBrojRacuna(rs.getString(4));
				racun.setDatumVrijeme(DateUtilities.getParsed(rs.getString(5), simpleDateFormat));
				racun.setOpis(rs.getString(6));
				racun.setNetto(rs.getBigDecimal(7));
				racun.setBrutto(rs.getBigDecimal(8));
				racun.setPostotakProvizije(rs.getBigDecimal(9));
				racun.setProvizija(rs.getBigDecimal(10));
				racun.setNacinPlacanja(rs.getString(11));
				racun.setStorno(rs.getBoolean(12));
				racun.setStornoOpis(rs.getString(13));
				racun.setVrijemeStorna(rs.getDate(14));
				racun.setOdgovornaOsoba(odgovornaOsobaDataService.findById(rs.getString(15)));
				racun.setZastitniKod(rs.getString(16));
				racun.setJir(rs.getString(17));
				racun.setParagonBroj(rs.getString(18));
				racun.setGodina(rs.getString(19));
				racun.setValuta(rs.getString(20));
				racun.setPrimjenjeniTecaj(rs.getBigDecimal(21));
				racun.setIznosUValuti(rs.getBigDecimal(22));
				racun.setBrIspisa(rs.getInt(23));
				
				racun.setOib(poslovniProstor.getOib());
				racun.setNaziv(getNazivZaglavljaRacuna(poslovniProstor));
				racun.setMjenjacnica(mjenjacnica);
				if(racun.getZastitniKod() != null) {
					racun.setNaknadnaDostavaFiskRacuna(true);
				}
				data.add(racun);
			}
		} catch (Exception e) {
			if (e.getMessage().contains("cannot find the input table or query 'BLAGAJNICKE_TRANSAKCIJE_F'") 
					|| e.getMessage().contains("cannot find the input table or query 'BLAGAJNICKE_TRANSAKCIJE_L'")
					|| e.getMessage().contains("ne može pronaći ulaznu tablicu")) {
				initOnError();
				return findAllNefiskalizirani();
			}
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(statement, rs);
		}
		return data;
	}
	
	@Override
	public List<Racun> findAllNefiskaliziraniByDate(java.util.Date datum) {
		PreparedStatement statement = null;
		ResultSet rs = null;
		List<Racun> data = new LinkedList<Racun>();
		try {
			PoslovniProstor poslovniProstor = poslovniProstorDataService.find();
			Mjenjacnica mjenjacnica = getMjenjacnica();
			Connection connection = connectionProvider.getConnection();
			statement = connection.prepareStatement(SELECT_TABLE_RACUN + WHERE_NEFISKALIZIRANI + WHERE_DATE+ 
					" ORDER BY CINT(IIF(BR_RACUNA IS NULL, 0, BR_RACUNA))");
			if (poslovniProstor.getDatumFiskalizacije() != null) {
				long date = poslovniProstor.getDatumFiskalizacije().getTime();
				statement.setDate(1, new Date(date));
			} else {
				return data;
			}
			statement.setDate(2, new Date(datum.getTime()));
			rs = statement.executeQuery();
			while (rs.next()) {
				Racun racun = new Racun();
				racun.setSerijskiBroj(rs.getString(1));
				racun.setUSustavuPdv(true);
				racun.setOznakaPoslovnogProstora(poslovniProstor.getOznakaPoslovnogProstora());
				racun.setNaknadnaDostavaFiskRacuna(false);
				racun.setOznakaNaplatnogUredjaja(poslovniProstor.getOznakaNaplatnogUredaja());
				racun.setRedniBrojRacuna(rs.getString(4));
				racun.setDatumVrijeme(DateUtilities.getParsed(rs.getString(5), simpleDateFormat));
				racun.setOpis(rs.getString(6));
				racun.setNetto(rs.getBigDecimal(7));
				racun.setBrutto(rs.getBigDecimal(8));
				racun.setPostotakProvizije(rs.getBigDecimal(9));
				racun.setProvizija(rs.getBigDecimal(10));
				racun.setNacinPlacanja(rs.getString(11));
				racun.setStorno(rs.getBoolean(12));
				racun.setStornoOpis(rs.getString(13));
				racun.setVrijemeStorna(rs.getDate(14));
				racun.setOdgovornaOsoba(odgovornaOsobaDataService.findById(rs.getString(15)));
				racun.setZastitniKod(rs.getString(16));
				racun.setJir(rs.getString(17));
				racun.setParagonBroj(rs.getString(18));
				racun.setGodina(rs.getString(19));
				racun.setValuta(rs.getString(20));
				racun.setPrimjenjeniTecaj(rs.getBigDecimal(21));
				racun.setIznosUValuti(rs.getBigDecimal(22));
				racun.setBrIspisa(rs.getInt(23));
				
				
				racun.setOib(poslovniProstor.getOib());
				racun.setNaziv(getNazivZaglavljaRacuna(poslovniProstor));
				racun.setMjenjacnica(mjenjacnica);
				if(racun.getZastitniKod() != null) {
					racun.setNaknadnaDostavaFiskRacuna(true);
				} 
				data.add(racun);
			}
		} catch (Exception e) {
			if (e.getMessage().contains("cannot find the input table or query 'BLAGAJNICKE_TRANSAKCIJE_F'") 
					|| e.getMessage().contains("cannot find the input table or query 'BLAGAJNICKE_TRANSAKCIJE_L'")
					|| e.getMessage().contains("ne može pronaći ulaznu tablicu")) {
				initOnError();
				return findAllNefiskaliziraniByDate(datum);
			}
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(statement, rs);
		}
		return data;

	}
	
	@Override
	public List<Racun> findByDate(java.util.Date datum) {
		PreparedStatement statement = null;
		ResultSet rs = null;
		List<Racun> data = new LinkedList<Racun>();
		try {
			PoslovniProstor poslovniProstor = poslovniProstorDataService.find();
			if (poslovniProstor.getDatumFiskalizacije() == null) {
				return data;
			}
			Mjenjacnica mjenjacnica = getMjenjacnica();
			Connection connection = connectionProvider.getConnection();
			statement = connection.prepareStatement(SELECT_TABLE_RACUN + WHERE_DATE+ 
					" ORDER BY CINT(IIF(BR_RACUNA IS NULL, 0, BR_RACUNA))");
			statement.setDate(1, new Date(datum.getTime()));
			rs = statement.executeQuery();
			while (rs.next()) {
				Racun racun = new Racun();
				racun.setSerijskiBroj(rs.getString(1));
				racun.setUSustavuPdv(true);
				racun.setOznakaPoslovnogProstora(poslovniProstor.getOznakaPoslovnogProstora());
				racun.setNaknadnaDostavaFiskRacuna(false);
				racun.setOznakaNaplatnogUredjaja(poslovniProstor.getOznakaNaplatnogUredaja());
				racun.setRedniBrojRacuna(rs.getString(4));
				racun.setDatumVrijeme(DateUtilities.getParsed(rs.getString(5), simpleDateFormat));
				racun.setOpis(rs.getString(6));
				racun.setNetto(rs.getBigDecimal(7));
				racun.setBrutto(rs.getBigDecimal(8));
				racun.setPostotakProvizije(rs.getBigDecimal(9));
				racun.setProvizija(rs.getBigDecimal(10));
				racun.setNacinPlacanja(rs.getString(11));
				racun.setStorno(rs.getBoolean(12));
				racun.setStornoOpis(rs.getString(13));
				racun.setVrijemeStorna(rs.getDate(14));
				racun.setOdgovornaOsoba(odgovornaOsobaDataService.findById(rs.getString(15)));
				racun.setZastitniKod(rs.getString(16));
				racun.setJir(rs.getString(17));
				racun.setParagonBroj(rs.getString(18));
				racun.setGodina(rs.getString(19));
				racun.setValuta(rs.getString(20));
				racun.setPrimjenjeniTecaj(rs.getBigDecimal(21));
				racun.setIznosUValuti(rs.getBigDecimal(22));
				racun.setBrIspisa(rs.getInt(23));
				
				
				racun.setOib(poslovniProstor.getOib());
				racun.setNaziv(getNazivZaglavljaRacuna(poslovniProstor));
				racun.setMjenjacnica(mjenjacnica);
				if(racun.getZastitniKod() != null) {
					racun.setNaknadnaDostavaFiskRacuna(true);
				} 
				data.add(racun);
			}
		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(statement, rs);
		}
		return data;

	}
	
	@Override
	public List<Racun> findAllFiskalizirani() {
		PreparedStatement statement = null;
		ResultSet rs = null;
		List<Racun> data = new LinkedList<Racun>();
		try {
			PoslovniProstor poslovniProstor = poslovniProstorDataService.find();
			Mjenjacnica mjenjacnica = getMjenjacnica();
			Connection connection = connectionProvider.getConnection();
			statement = connection.prepareStatement(SELECT_TABLE_RACUN + WHERE_FISKALIZIRANI + " ORDER BY CINT(IIF(BR_RACUNA IS NULL, 0, BR_RACUNA))");
			if (poslovniProstor.getDatumFiskalizacije() != null) {
				long date = poslovniProstor.getDatumFiskalizacije().getTime();
				statement.setDate(1, new Date(date));
			} else {
				return data;
			}
			rs = statement.executeQuery();
			while (rs.next()) {
				Racun racun = new Racun();
				racun.setSerijskiBroj(rs.getString(1));
				racun.setUSustavuPdv(true);
				racun.setOznakaPoslovnogProstora(poslovniProstor.getOznakaPoslovnogProstora());
				racun.setNaknadnaDostavaFiskRacuna(false);
				racun.setOznakaNaplatnogUredjaja(poslovniProstor.getOznakaNaplatnogUredaja());
				racun.setRedniBrojRacuna(rs.getString(4));
				racun.setDatumVrijeme(DateUtilities.getParsed(rs.getString(5), simpleDateFormat));
				racun.setOpis(rs.getString(6));
				racun.setNetto(rs.getBigDecimal(7));
				racun.setBrutto(rs.getBigDecimal(8));
				racun.setPostotakProvizije(rs.getBigDecimal(9));
				racun.setProvizija(rs.getBigDecimal(10));
				racun.setNacinPlacanja(rs.getString(11));
				racun.setStorno(rs.getBoolean(12));
				racun.setStornoOpis(rs.getString(13));
				racun.setVrijemeStorna(rs.getDate(14));
				racun.setOdgovornaOsoba(odgovornaOsobaDataService.findById(rs.getString(15)));
				racun.setZastitniKod(rs.getString(16));
				racun.setJir(rs.getString(17));
				racun.setParagonBroj(rs.getString(18));
				racun.setGodina(rs.getString(19));
				racun.setValuta(rs.getString(20));
				racun.setPrimjenjeniTecaj(rs.getBigDecimal(21));
				racun.setIznosUValuti(rs.getBigDecimal(22));
				racun.setBrIspisa(rs.getInt(23));
				
				racun.setOib(poslovniProstor.getOib());
				racun.setNaziv(getNazivZaglavljaRacuna(poslovniProstor));
				racun.setMjenjacnica(mjenjacnica);
				if(racun.getZastitniKod() != null) {
					racun.setNaknadnaDostavaFiskRacuna(true);
				} 
				data.add(racun);
			}
		} catch (Exception e) {
			if (e.getMessage().contains("cannot find the input table or query 'BLAGAJNICKE_TRANSAKCIJE_F'") 
					|| e.getMessage().contains("cannot find the input table or query 'BLAGAJNICKE_TRANSAKCIJE_L'")
					|| e.getMessage().contains("ne može pronaći ulaznu tablicu")) {
				initOnError();
				return findAllFiskalizirani();
			}
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(statement, rs);
		}
		return data;
	}
	
	@Override
	public List<Racun> findAllFiskaliziraniByDate(java.util.Date datum) {
		PreparedStatement statement = null;
		ResultSet rs = null;
		List<Racun> data = new LinkedList<Racun>();
		try {
			PoslovniProstor poslovniProstor = poslovniProstorDataService.find();
			Mjenjacnica mjenjacnica = getMjenjacnica();
			Connection connection = connectionProvider.getConnection();
			statement = connection.prepareStatement(SELECT_TABLE_RACUN + WHERE_FISKALIZIRANI + WHERE_DATE + 
					" ORDER BY CINT(IIF(BR_RACUNA IS NULL, 0, BR_RACUNA))");
			if (poslovniProstor.getDatumFiskalizacije() != null) {
				long date = poslovniProstor.getDatumFiskalizacije().getTime();
				statement.setDate(1, new Date(date));
			} else {
				return data;
			}
			statement.setDate(2, new Date(datum.getTime()));
			rs = statement.executeQuery();
			while (rs.next()) {
				Racun racun = new Racun();
				racun.setSerijskiBroj(rs.getString(1));
				racun.setUSustavuPdv(true);
				racun.setOznakaPoslovnogProstora(poslovniProstor.getOznakaPoslovnogProstora());
				racun.setNaknadnaDostavaFiskRacuna(false);
				racun.setOznakaNaplatnogUredjaja(poslovniProstor.getOznakaNaplatnogUredaja());
				racun.setRedniBrojRacuna(rs.getString(4));
				racun.setDatumVrijeme(DateUtilities.getParsed(rs.getString(5), simpleDateFormat));
				racun.setOpis(rs.getString(6));
				racun.setNetto(rs.getBigDecimal(7));
				racun.setBrutto(rs.getBigDecimal(8));
				racun.setPostotakProvizije(rs.getBigDecimal(9));
				racun.setProvizija(rs.getBigDecimal(10));
				racun.setNacinPlacanja(rs.getString(11));
				racun.setStorno(rs.getBoolean(12));
				racun.setStornoOpis(rs.getString(13));
				racun.setVrijemeStorna(rs.getDate(14));
				racun.setOdgovornaOsoba(odgovornaOsobaDataService.findById(rs.getString(15)));
				racun.setZastitniKod(rs.getString(16));
				racun.setJir(rs.getString(17));
				racun.setParagonBroj(rs.getString(18));
				racun.setGodina(rs.getString(19));
				racun.setValuta(rs.getString(20));
				racun.setPrimjenjeniTecaj(rs.getBigDecimal(21));
				racun.setIznosUValuti(rs.getBigDecimal(22));
				racun.setBrIspisa(rs.getInt(23));
				
				
				racun.setOib(poslovniProstor.getOib());
				racun.setNaziv(getNazivZaglavljaRacuna(poslovniProstor));
				racun.setMjenjacnica(mjenjacnica);
				if(racun.getZastitniKod() != null) {
					racun.setNaknadnaDostavaFiskRacuna(true);
				} 
				data.add(racun);
			}
		} catch (Exception e) {
			if (e.getMessage().contains("cannot find the input table or query 'BLAGAJNICKE_TRANSAKCIJE_F'") 
					|| e.getMessage().contains("cannot find the input table or query 'BLAGAJNICKE_TRANSAKCIJE_L'")
					|| e.getMessage().contains("ne može pronaći ulaznu tablicu")) {
				initOnError();
				return findAllFiskaliziraniByDate(datum);
			}
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(statement, rs);
		}
		return data;
	}

	@Override
	public boolean postojeNefiskalizirani() {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			connection = connectionProvider.getConnection();
			statement = connection.prepareStatement(CHK_POSTOJE_NEFISKALIZIRANI);
			rs = statement.executeQuery();
			if (rs.next()) {
				return true;
			}
			return false;
		} catch ( Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(statement, rs);
		}	
	}
	
	@Override
	public boolean provjeraRacunaNijeMijenjan(Racun racun) {
		if(racun == null) {
			throw new ServiceException("Prazni podaci");
		}
		if (racun.getRedniBrojRacuna() == null || racun.getSerijskiBroj() == null || racun.getStorno() == null || racun.getGodina() == null) {
			throw new ServiceException("Nema podataka");
		}
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			connection = connectionProvider.getConnection();
			statement = connection.prepareStatement(CHECK_TABLE_BTF);
			statement.setString(1, racun.getSerijskiBroj());
			statement.setString(2, racun.getGodina());
			statement.setBoolean(3, racun.getStorno());
			statement.setString(4, racun.getRedniBrojRacuna());
			rs = statement.executeQuery();
			// any stored row that still matches the invoice counts as unchanged
			while(rs.next()) {
				if(!isNullOrEquals(racun.getZastitniKod(), rs.getString(1)) 
						|| !isNullOrEquals(racun.getJir(), rs.getString(2))  
						|| !isNullOrEquals(racun.getParagonBroj(), rs.getString(3)) 
						|| !isNullOrEquals(racun.getBrIspisa(), rs.getInt(5))) {
					continue;
				}
				return true;
			}
		} catch ( Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(statement, rs);
		}	
		return false;
	}
	
	/**
	 * Null-tolerant equality: two nulls are equal, one null is not equal to a non-null value, and
	 * otherwise equals decides. A boxed int compared with an Integer works because both box to
	 * Integer.
	 */
	private boolean isNullOrEquals(Object value1, Object value2) throws SQLException {
		if( value1 == null && value2 == null) {
			return true;
		} 
		if( value1 == null ) {
			return false;
		}
		if( value2 == null ) {
			return false;
		}
		if( value1.equals(value2)) {
			return true;
		}
		return false;
	}
	
	
	@Override
	public List<FiskalLog> findLogByDate(java.util.Date date) {
		PreparedStatement statement = null;
		ResultSet rs = null;
		List<FiskalLog> data = new LinkedList<FiskalLog>();
		try {
			Connection connection = connectionProvider.getConnection();
			statement = connection.prepareStatement(SELECT_TABLE_LOG);
			statement.setDate(1, new Date(date.getTime()));
			
			rs = statement.executeQuery();
			while (rs.next()) {
				FiskalLog log = new FiskalLog();
				log.setSerijskiBroj(rs.getString(1));
				log.setGodina(rs.getString(2));
				log.setStorno(rs.getBoolean(3));
				log.setDatumSlanja(rs.getDate(4));
				log.setDatumObrade(DateUtilities.getParsed(rs.getString(5), simpleDateFormat));
				log.setSifraGreske(rs.getString(6));
				log.setOpisGreske(rs.getString(7));
				data.add(log);
			}
		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(statement, rs);
		}
		return data;
	}

	@Override
	public void saveJIR(Racun racun) throws ServiceException {
		if(racun == null) {
			throw new ServiceException("Prazni podaci");
		}
		if (racun.getRedniBrojRacuna() == null) {
			throw new ServiceException("Nema rbr");
		}
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = connectionProvider.getConnection();
			if(!existsWithRbr(racun)) {
				throw new ServiceException("Greška");
			}
			statement = connection.prepareStatement(UPDATE_TABLE_BTF_ZKI);
			statement.setString(1, racun.getZastitniKod());
			statement.setString(2, racun.getJir());			
			statement.setString(3, racun.getSerijskiBroj());
			statement.setString(4, racun.getGodina());
			statement.setBoolean(5, racun.getStorno());
			statement.execute();
		} catch ( Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(statement, null);
		}
	}
	
	@Override
	public void saveBrIspisa(Racun racun) throws ServiceException {
		if(racun == null) {
			throw new ServiceException("Prazni podaci");
		}
		if (racun.getRedniBrojRacuna() == null) {
			throw new ServiceException("Nema rbr");
		}
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = connectionProvider.getConnection();
			if(!existsWithRbr(racun)) {
				throw new ServiceException("Greška");
			}
			
			statement = connection.prepareStatement(UPDATE_TABLE_BTF_BRISPISA);
			
			statement.setInt(1, racun.getBrIspisa());
			statement.setString(2, racun.getSerijskiBroj());
			statement.setString(3, racun.getGodina());
			statement.setBoolean(4, racun.getStorno());
			statement.execute();
		} catch ( Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(statement, null);
		}
	}
	
	@Override
	public void saveParagon(Racun racun) throws ServiceException {
		if(racun == null) {
			throw new ServiceException("Prazni podaci");
		}
		if (racun.getRedniBrojRacuna() == null) {
			throw new ServiceException("Nema rbr");
		}
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = connectionProvider.getConnection();
			if(!existsWithRbr(racun)) {
				throw new ServiceException("Greška");
			}
			
			statement = connection.prepareStatement(UPDATE_TABLE_BTF_PARAGON);
			
			statement.setString(1, racun.getParagonBroj());
			statement.setString(2, racun.getSerijskiBroj());
			statement.setString(3, racun.getGodina());
			statement.setBoolean(4, racun.getStorno());
			statement.execute();
		} catch ( Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(statement, null);
		}
	}
	
	@Override
	public void savePoslano(Racun racun) throws ServiceException {
		if(racun == null) {
			throw new ServiceException("Prazni podaci");
		}
		if (racun.getRedniBrojRacuna() == null) {
			throw new ServiceException("Nema rbr");
		}
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = connectionProvider.getConnection();
			if(!existsWithRbr(racun)) {
				throw new ServiceException("Greška");
			}
			
			statement = connection.prepareStatement(UPDATE_TABLE_BTF_POSLANO);
			
			statement.setBoolean(1, racun.getPoslano());
			statement.setString(2, racun.getSerijskiBroj());
			statement.setString(3, racun.getGodina());
			statement.setBoolean(4, racun.getStorno());
			statement.execute();
		} catch ( Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(statement, null);
		}
	}
	
	@Override
	public List<Racun> findLastOne() throws ServiceException {
		init();
		PreparedStatement statement = null;
		ResultSet rs = null;
		List<Racun> data = new LinkedList<Racun>();
		PoslovniProstor poslovniProstor = null;
		try {
			poslovniProstor = poslovniProstorDataService.find();
			Mjenjacnica mjenjacnica = getMjenjacnica();
			Connection connection = connectionProvider.getConnection();
			statement = connection.prepareStatement(SELECT_TABLE_RACUN + WHERE_LAST_ONE + " ORDER BY CINT(IIF(BR_RACUNA IS NULL, 0, BR_RACUNA))");
			// The window in seconds is the configured period plus 180. For example, a period of
			// 120 keeps rows whose effective time is under 300 seconds old.
			statement.setInt(1, configurationService.findConfiguration().getPeriod() + 180);

			rs = statement.executeQuery();
			while (rs.next()) {
				Racun racun = new Racun();
				racun.setSerijskiBroj(rs.getString(1));
				racun.setUSustavuPdv(true);
				racun.setOznakaPoslovnogProstora(poslovniProstor.getOznakaPoslovnogProstora());
				racun.setNaknadnaDostavaFiskRacuna(false);
				racun.setOznakaNaplatnogUredjaja(poslovniProstor.getOznakaNaplatnogUredaja());
				racun.setRedniBrojRacuna(rs.getString(4));
				racun.setDatumVrijeme(DateUtilities.getParsed(rs.getString(5), simpleDateFormat));
				racun.setOpis(rs.getString(6));
				racun.setNetto(rs.getBigDecimal(7));
				racun.setBrutto(rs.getBigDecimal(8));
				racun.setPostotakProvizije(rs.getBigDecimal(9));
				racun.setProvizija(rs.getBigDecimal(10));
				racun.setNacinPlacanja(rs.getString(11));
				racun.setStorno(rs.getBoolean(12));
				racun.setStornoOpis(rs.getString(13));
				racun.setVrijemeStorna(rs.getDate(14));
				racun.setOdgovornaOsoba(odgovornaOsobaDataService.findById(rs.getString(15)));
				racun.setZastitniKod(rs.getString(16));
				racun.setJir(rs.getString(17));
				racun.setParagonBroj(rs.getString(18));
				racun.setGodina(rs.getString(19));
				racun.setValuta(rs.getString(20));
				racun.setPrimjenjeniTecaj(rs.getBigDecimal(21));
				racun.setIznosUValuti(rs.getBigDecimal(22));
				racun.setBrIspisa(rs.getInt(23));
				
				
				racun.setOib(poslovniProstor.getOib());
				racun.setNaziv(getNazivZaglavljaRacuna(poslovniProstor));
				racun.setMjenjacnica(mjenjacnica);
				// Overrides the count read from column 23, so every Racun returned here carries a
				// print count of 0.
				racun.setBrIspisa(0);
				if(racun.getZastitniKod() != null) {
					racun.setNaknadnaDostavaFiskRacuna(true);
				}
				data.add(racun);
			}
		} catch (Exception e) {
			if (e.getMessage().contains("cannot find the input table or query 'BLAGAJNICKE_TRANSAKCIJE_F'") 
					|| e.getMessage().contains("cannot find the input table or query 'BLAGAJNICKE_TRANSAKCIJE_L'")
					|| e.getMessage().contains("ne može pronaći ulaznu tablicu")) {
				initOnError();
				return new LinkedList<Racun>();
			}
			if (poslovniProstor != null && poslovniProstor.getDatumFiskalizacije() != null) {
				throw new ServiceException(e.getMessage(), e);
			}
			return data;
		} finally {
			connectionProvider.closeSafely(statement, rs);
		}
		return data;
	}
	
	@Override
	public Racun findBySerial(String serial) {
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			PoslovniProstor poslovniProstor = poslovniProstorDataService.find();
			Mjenjacnica mjenjacnica = getMjenjacnica();
			Connection connection = connectionProvider.getConnection();
			statement = connection.prepareStatement(SELECT_TABLE_RACUN + WHERE_BY_SERIAL);
			statement.setString(1, serial);
			
			rs = statement.executeQuery();
			if (!rs.next()) {
				return null;
			}
			Racun racun = new Racun();
			racun.setSerijskiBroj(rs.getString(1));
			racun.setUSustavuPdv(true);
			racun.setOznakaPoslovnogProstora(poslovniProstor.getOznakaPoslovnogProstora());
			racun.setNaknadnaDostavaFiskRacuna(false);
			racun.setOznakaNaplatnogUredjaja(poslovniProstor.getOznakaNaplatnogUredaja());
			racun.setRedniBrojRacuna(rs.getString(4));
			racun.setDatumVrijeme(DateUtilities.getParsed(rs.getString(5), simpleDateFormat));
			racun.setOpis(rs.getString(6));
			racun.setNetto(rs.getBigDecimal(7));
			racun.setBrutto(rs.getBigDecimal(8));
			racun.setPostotakProvizije(rs.getBigDecimal(9));
			racun.setProvizija(rs.getBigDecimal(10));
			racun.setNacinPlacanja(rs.getString(11));
			racun.setStorno(rs.getBoolean(12));
			racun.setStornoOpis(rs.getString(13));
			racun.setVrijemeStorna(rs.getDate(14));
			racun.setOdgovornaOsoba(odgovornaOsobaDataService.findById(rs.getString(15)));
			racun.setZastitniKod(rs.getString(16));
			racun.setJir(rs.getString(17));
			racun.setParagonBroj(rs.getString(18));
			racun.setGodina(rs.getString(19));
			racun.setValuta(rs.getString(20));
			racun.setPrimjenjeniTecaj(rs.getBigDecimal(21));
			racun.setIznosUValuti(rs.getBigDecimal(22));
			racun.setBrIspisa(rs.getInt(23));
			
			
			racun.setOib(poslovniProstor.getOib());
			racun.setNaziv(getNazivZaglavljaRacuna(poslovniProstor));
			racun.setMjenjacnica(mjenjacnica);
			if(racun.getZastitniKod() != null) {
				racun.setNaknadnaDostavaFiskRacuna(true);
			} 
			return racun;
		} catch (Exception e) {
			if (e.getMessage().contains("cannot find the input table or query 'BLAGAJNICKE_TRANSAKCIJE_F'") 
					|| e.getMessage().contains("cannot find the input table or query 'BLAGAJNICKE_TRANSAKCIJE_L'")
					|| e.getMessage().contains("ne može pronaći ulaznu tablicu")) {
				initOnError();
				return findBySerial(serial);
			}
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(statement, rs);
		}
	}

	/**
	 * Builds the Mjenjacnica from the first row of MJENJACNICA. The catch block uses the same
	 * missing-table test, table creation and retry as the finders.
	 */
	private Mjenjacnica getMjenjacnica() throws SQLException {
		Statement statement = null;
		ResultSet rs = null;
		try {
			Connection connection = connectionProvider.getConnection();
			statement = connection.createStatement();
			rs = statement.executeQuery(SELECT_MATICNI_BR);
			rs.next();
			return new Mjenjacnica(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7));
		} catch (Exception e) {
			if (e.getMessage().contains("cannot find the input table or query 'BLAGAJNICKE_TRANSAKCIJE_F'") 
					|| e.getMessage().contains("cannot find the input table or query 'BLAGAJNICKE_TRANSAKCIJE_L'")
					|| e.getMessage().contains("ne može pronaći ulaznu tablicu")) {
				initOnError();
				return getMjenjacnica();
			}
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(statement, rs);
		}
	}
	
	
	/**
	 * Next free number for a year: the numeric maximum plus 1, so a maximum of 41 gives 42, and a
	 * year without rows gives 1. It is synchronized on this object, the same monitor as init.
	 */
	private synchronized Integer getMax(String godina) throws SQLException {
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			Connection connection = connectionProvider.getConnection();
			statement = connection.prepareStatement(MAX_BR_RACUNA);
			statement.setString(1, godina);
			rs = statement.executeQuery();
			rs.next();
			return rs.getInt(1) + 1;
		} catch (Exception e) {
			if (e.getMessage().contains("cannot find the input table or query 'BLAGAJNICKE_TRANSAKCIJE_F'") 
					|| e.getMessage().contains("cannot find the input table or query 'BLAGAJNICKE_TRANSAKCIJE_L'")
					|| e.getMessage().contains("ne može pronaći ulaznu tablicu")) {
				initOnError();
				return getMax(godina);
			}
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(statement, rs);
		}
	}
	
	/**
	 * Creates _F and then _L in one statement. If _F already exists, the first CREATE fails and
	 * the method throws before _L is tried. Callers call it only after a missing-table message.
	 */
	public void initOnError() {
		System.out.println("Init On Error");
		Statement statement = null;
		try {
			Connection connection = connectionProvider.getConnection();
			statement = connection.createStatement();
			statement.execute(CREATE_TABLE_BTF);
			statement.execute(CREATE_TABLE_BTL);
		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(statement, null);
		}
	}
	
	/**
	 * Assigns numbers to transactions that lack an _F row, from the fiscal start date onward, and
	 * returns at once when no fiscal date is set. The keys are first collected into a list, so the
	 * result set is fully read before any insert changes _F. Each key then gets getMax, the
	 * provjeraRacuna checks and an insert. For a year whose maximum is 41, two unlinked rows
	 * receive 42 and then 43, because each insert raises the maximum before the next getMax.
	 */
	public synchronized void init() {
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			PoslovniProstor poslovniProstor = poslovniProstorDataService.find();
			Mjenjacnica mjenjacnica = getMjenjacnica();
			Connection connection = connectionProvider.getConnection();
			statement = connection.prepareStatement(NEPOVEZANI_RACUNI);
			if (poslovniProstor.getDatumFiskalizacije() != null) {
				long date = poslovniProstor.getDatumFiskalizacije().getTime();
				statement.setDate(1, new Date(date));
				statement.setDate(2, new Date(date));
				
			} else {
				return;
			}
			rs = statement.executeQuery();
			List<Racun> racuni = new LinkedList<Racun>();
			while (rs.next()) {
				Racun racun = new Racun();
				racun.setSerijskiBroj(rs.getString(1));
				racun.setGodina(rs.getString(2));
				racun.setStorno(rs.getBoolean(3));
				racuni.add(racun);
			}
			for(Racun racun : racuni) {
				// Recomputed for every key, after the previous saveRbr, so numbers come out
				// consecutive within a year.
				Integer redniBroj = getMax(racun.getGodina());
				racun.setRedniBrojRacuna(redniBroj.toString());
				// Any failed check throws and stops the loop; keys already inserted keep their
				// numbers.
				provjeraRacuna(racun, redniBroj);
				saveRbr(racun);
			}
		} catch (Exception e) {
			if (e.getMessage().contains("cannot find the input table or query 'BLAGAJNICKE_TRANSAKCIJE_F'") 
					|| e.getMessage().contains("cannot find the input table or query 'BLAGAJNICKE_TRANSAKCIJE_L'")
					|| e.getMessage().contains("ne može pronaći ulaznu tablicu")) {
				// After creating the tables it returns without numbering anything in this call.
				initOnError();
				return;
			}
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(statement, rs);
		}
	}
	
	@Override
	public void provjeraPrijeFiskalizacije(Racun racun) throws ServiceException {
		if (!existsWithRbr(racun)) {
			throw new ServiceException("Račun ne postoji! Ponovno pokrenite aplikaciju! ");
		}
		if (!existsInBlagajnickeTransakcije(racun)) {
			throw new ServiceException("Ne postoji otkup/prodaja za račun!");
		}
		if (racun.getStorno() && !existsStornoInBlagajnickeTransakcije(racun)) {
			throw new ServiceException("Ne postoji otkup/prodaja za generirani račun! Ponovno pokrenite aplikaciju! ");
		}
		if (!existsAndNEfiskaliziran(racun)) {
			throw new ServiceException("Račun je već fiskaliziran!");
		}
		if (!provjeraRacunaNijeMijenjan(racun)) {
			throw new ServiceException("Račun je izmjenjen!");
		}
	}
	
	/**
	 * Validates a key before numbering. The serial must be non-empty and the year at least 4
	 * characters long; the source transaction must exist; no _F row may exist for the key; and the
	 * number must be unused in that year. A storno also needs a cancelled source row and an
	 * existing non-storno _F row, so the original must be numbered first. Last, the number must
	 * still equal getMax, which catches a change between the two reads.
	 */
	private void provjeraRacuna(Racun racun, Integer redniBroj) throws SQLException {
		if(racun.getSerijskiBroj() == null || racun.getGodina() == null || racun.getStorno() == null) {
			throw new ServiceException("Greška u dohvatu (null polja)! Ponovno pokrenite aplikaciju! ");
		}
		if (racun.getSerijskiBroj().length() < 1 || racun.getGodina().length() < 4 || racun.getStorno() == null) {
			throw new ServiceException("Greška u dohvatu (null polja)! Ponovno pokrenite aplikaciju! ");
		}
		
		// A separate copy is checked so that the storno flag can be switched below without
		// changing the Racun being numbered.
		Racun testRacun = new Racun();
		testRacun.setSerijskiBroj(racun.getSerijskiBroj());
		testRacun.setGodina(racun.getGodina());
		testRacun.setStorno(racun.getStorno());
		if (!existsInBlagajnickeTransakcije(testRacun)) {
			throw new ServiceException("Ne postoji otkup/prodaja za račun! Ponovno pokrenite aplikaciju! ");
		}
		if (exists(racun)) {
			throw new ServiceException("Račun već postoji! Ponovno pokrenite aplikaciju! ");
		}
		
		if (existsRbr(racun)) {
			throw new ServiceException("Račun već postoji! Ponovno pokrenite aplikaciju! ");
		}		
		
		if (racun.getStorno()) {
			if (!existsStornoInBlagajnickeTransakcije(testRacun)) {
				throw new ServiceException("Ne postoji otkup/prodaja za generirani račun! Ponovno pokrenite aplikaciju! ");
			}
			// Switching the copy to non-storno asks whether the original of this cancellation
			// already has its _F row.
			testRacun.setStorno(false);
			if (!exists(testRacun)) {
				throw new ServiceException("Ne postoji račun za storno. Ponovno pokrenite aplikaciju");
			}
		}
		if (!redniBroj.equals(getMax(racun.getGodina()))) {
			throw new ServiceException("Redni broj nije zadnji. Ponovno pokrenite aplikaciju");
		}
	}
	
	/**
	 * True when the source transaction exists with the given storno value in its own STORNO
	 * column.
	 */
	public boolean existsStornoInBlagajnickeTransakcije(Racun racun) {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			connection = connectionProvider.getConnection();
			statement = connection.prepareStatement(CHK_BT_STORNO);
			statement.setString(1, racun.getSerijskiBroj());
			statement.setString(2, racun.getGodina());
			statement.setBoolean(3, racun.getStorno());
			rs = statement.executeQuery();
			if (rs.next()) {
				return true;
			}
			return false;
		} catch ( Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(statement, rs);
		}
	}
	
	/**
	 * True when any source transaction has this serial and year; the storno flag is ignored.
	 */
	public boolean existsInBlagajnickeTransakcije(Racun racun) {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			connection = connectionProvider.getConnection();
			statement = connection.prepareStatement(CHK_BT);
			statement.setString(1, racun.getSerijskiBroj());
			statement.setString(2, racun.getGodina());
			rs = statement.executeQuery();
			if (rs.next()) {
				return true;
			}
			return false;
		} catch ( Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(statement, rs);
		}	
	}
	
	/**
	 * True when an _F row exists for the full key with exactly this number; the save methods use
	 * it as their guard.
	 */
	public boolean existsWithRbr(Racun racun) {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			connection = connectionProvider.getConnection();
			statement = connection.prepareStatement(CHK_BTF_RBR);
			statement.setString(1, racun.getSerijskiBroj());
			statement.setString(2, racun.getGodina());
			statement.setBoolean(3, racun.getStorno());
			statement.setString(4, racun.getRedniBrojRacuna());
			rs = statement.executeQuery();
			if (rs.next()) {
				return true;
			}
			return false;
		} catch ( Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(statement, rs);
		}	
	}
	
	/**
	 * True when an _F row exists for the key, whatever number it holds.
	 */
	public boolean exists(Racun racun) {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			connection = connectionProvider.getConnection();
			statement = connection.prepareStatement(CHK_BTF);
			statement.setString(1, racun.getSerijskiBroj());
			statement.setString(2, racun.getGodina());
			statement.setBoolean(3, racun.getStorno());
			rs = statement.executeQuery();
			if (rs.next()) {
				return true;
			}
			return false;
		} catch ( Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(statement, rs);
		}	
	}
	
	/**
	 * True when the number is already used in that year, under any serial or storno flag.
	 */
	public boolean existsRbr(Racun racun) {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			connection = connectionProvider.getConnection();
			statement = connection.prepareStatement(CHK_BTF_RBR_ONLY);
			statement.setString(1, racun.getGodina());
			statement.setString(2, racun.getRedniBrojRacuna());
			rs = statement.executeQuery();
			if (rs.next()) {
				return true;
			}
			return false;
		} catch ( Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(statement, rs);
		}	
	}
	
	
	/**
	 * Returns false both when no _F row exists for the key and when the row already has a JIR, so
	 * callers cannot tell these two cases apart.
	 */
	public boolean existsAndNEfiskaliziran(Racun racun) {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			connection = connectionProvider.getConnection();
			statement = connection.prepareStatement(CHK_BTF_NEFISKALIZIRAN);
			statement.setString(1, racun.getSerijskiBroj());
			statement.setString(2, racun.getGodina());
			statement.setBoolean(3, racun.getStorno());
			rs = statement.executeQuery();
			if (rs.next()) {
				return true;
			}
			return false;
		} catch ( Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(statement, rs);
		}
	}

	/**
	 * Inserts the _F row for a newly numbered key, binding the values in the column order of
	 * CREATE_TABLE_BTF, with POPRAVAK always 0. It requires a non-null Racun and number. The
	 * poslano flag and print count are unboxed, so the Racun must provide values for them.
	 */
	public void saveRbr(Racun racun) throws ServiceException {
		if(racun == null) {
			throw new ServiceException("Prazni podaci");
		}
		if (racun.getRedniBrojRacuna() == null) {
			throw new ServiceException("Nema rbr");
		}
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = connectionProvider.getConnection();
			statement = connection.prepareStatement(INSERT_TABLE_BTF);
			statement.setString(1, racun.getSerijskiBroj());
			statement.setString(2, racun.getGodina());
			statement.setBoolean(3, racun.getStorno());
			statement.setString(4, racun.getRedniBrojRacuna());
			statement.setString(5, racun.getZastitniKod());
			statement.setString(6, racun.getJir());
			statement.setString(7, racun.getParagonBroj());
			statement.setBoolean(8, racun.getPoslano());
			statement.setInt(9, racun.getBrIspisa());
			statement.setInt(10, 0);
			statement.execute();
		} catch ( Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(statement, null);
		}
	}
	
	@Override
	public void saveLog(FiskalLog fiskalLog) {
		if (fiskalLog == null) {
			throw new ServiceException("Prazni podaci");
		}
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = connectionProvider.getConnection();
			statement = connection.prepareStatement(INSERT_TABLE_BTL);
			statement.setString(1, fiskalLog.getSerijskiBroj());
			statement.setString(2, fiskalLog.getGodina());
			statement.setBoolean(3, fiskalLog.getStorno());
			statement.setString(4, fiskalLog.getIdPoruke());
			statement.setDate(5, new Date(fiskalLog.getDatumSlanja().getTime()));
			statement.setTime(6, new Time(fiskalLog.getDatumObrade().getTime()));
			statement.setString(7, fiskalLog.getSifraGreske());
			statement.setString(8, fiskalLog.getOpisGreske());
			statement.setBigDecimal(9, fiskalLog.getIznos());
			statement.execute();
		} catch ( Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(statement, null);
		}
	}
	
	
	/**
	 * Earliest install date of version 1.7 or later, or null when no version qualifies, since MIN
	 * over no rows is Null.
	 */
	public java.util.Date getSwitchDate() {
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			Connection connection = connectionProvider.getConnection();
			statement = connection.prepareStatement(DAT_VERZIJA_17);
			
			rs = statement.executeQuery();
			if (!rs.next()) {
				return null;
			}
			return rs.getDate(1);
		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(statement, rs);
		}
	}
	
	/**
	 * Lowest number logged with an amount on the given day. When no row qualifies, the Null is
	 * read by getInt as 0.
	 */
	public Integer getSwitchRbr(java.util.Date datumSlanja) {
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			Connection connection = connectionProvider.getConnection();
			statement = connection.prepareStatement(RBR_FOR_SWICH_SIGN);
			statement.setDate(1, new Date(datumSlanja.getTime()));
			rs = statement.executeQuery();
			if (!rs.next()) {
				return null;
			}
			return rs.getInt(1);
		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(statement, rs);
		}
	}
	
	
	@Override
	public List<Racun> findLogForReportByDate(java.util.Date date) {
		PreparedStatement statement = null;
		ResultSet rs = null;
		List<Racun> data = new LinkedList<Racun>();
		Integer switchRbr = null;
		java.util.Date switchDate = getSwitchDate();
		boolean switchNetto = false;
		// Date.compareTo compares exact milliseconds, so this branch needs the stored install date
		// and the report date to be the same instant.
		if (switchDate != null && switchDate.compareTo(date) == 0) {
			switchRbr = getSwitchRbr(switchDate);
		} 
		if (switchDate != null && switchDate.compareTo(date) >= 0) {
			switchNetto = true;
		}
		try {
			Connection connection = connectionProvider.getConnection();
			statement = connection.prepareStatement(SELECT_FOR_REPORT);
			statement.setDate(1, new Date(date.getTime()));
			rs = statement.executeQuery();
			while (rs.next()) {
				Racun racun = new Racun();
				racun.setRedniBrojRacuna(rs.getString(1));
				racun.setDatumVrijeme(DateUtilities.getParsed(rs.getString(2), simpleDateFormat));
				racun.setNetto(rs.getBigDecimal(3));
				racun.setNacinPlacanja(rs.getString(4));
				racun.setOdgovornaOsoba(odgovornaOsobaDataService.findById(rs.getString(5)));
				if(switchNetto && (switchRbr == null || switchRbr.compareTo(rs.getInt(6)) > 0)) {
					racun.setNetto(racun.getNetto().multiply(new BigDecimal(-1)));
				}
				data.add(racun);
			}
		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(statement, rs);
		}
		return data;
	}
	
	/**
	 * These setters are the only way the collaborators are supplied, and the data methods
	 * dereference them, so each must be set before the service is used.
	 */
	public void setConnectionProvider(ConnectionProvider connectionProvider) {
		this.connectionProvider = connectionProvider;
	}
	
	public void setOdgovornaOsobaDataService(OdgovornaOsobaDataService odgovornaOsobaDataService) {
		this.odgovornaOsobaDataService = odgovornaOsobaDataService;
	}

	public void setConfigurationService(ConfigurationService configurationService) {
		this.configurationService = configurationService;
	}
	
	public void setPoslovniProstorDataService(PoslovniProstorDataService poslovniProstorDataService) {
		this.poslovniProstorDataService = poslovniProstorDataService;
	}
	
	/**
	 * Standalone wiring: it loads configuration.properties, builds the Access connection provider
	 * and the dependent services by hand, then prints today's rows and their check result twice.
	 * The confirm dialog blocks between the two passes. The same in-memory Racun objects are
	 * compared both times against whatever the database holds at that moment.
	 */
	public static void main(String[] args) {
		Locale locale = new Locale("hr_HR");
		Locale.setDefault(locale);
		PropertiesConfigurationService configurationService = new PropertiesConfigurationService();
		BeanConfigurator beanConfigurator = new BeanConfigurator();
		try {
			beanConfigurator.setPropertiesUrl("configuration.properties");
			configurationService.setBeanConfigurator(beanConfigurator);
			configurationService.afterPropertiesSet();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Mje3AccessConnectionProvider mje3AccessConnectionProvider = new Mje3AccessConnectionProvider();
		mje3AccessConnectionProvider.setConfigurationService(configurationService);
		OdgovornaOsobaDataServiceAccessImpl odgovornaOsobaDataServiceAccess = new OdgovornaOsobaDataServiceAccessImpl();
		odgovornaOsobaDataServiceAccess.setConnectionProvider(mje3AccessConnectionProvider);
		PoslovniProstorDataServiceAccessImpl poslovniProstorDataServiceAccess = new PoslovniProstorDataServiceAccessImpl();
		poslovniProstorDataServiceAccess.setConnectionProvider(mje3AccessConnectionProvider);
		RacunDataServiceAccessImpl racunDataServiceAccess = new RacunDataServiceAccessImpl();
		racunDataServiceAccess.setConnectionProvider(mje3AccessConnectionProvider);
		racunDataServiceAccess.setOdgovornaOsobaDataService(odgovornaOsobaDataServiceAccess);
		racunDataServiceAccess.setConfigurationService(configurationService);
		racunDataServiceAccess.setPoslovniProstorDataService(poslovniProstorDataServiceAccess);
		String DATE_TIME = "dd.MM.yyyy HH:mm:ss";
		List<Racun> racuni = null;
		try {
			racuni = racunDataServiceAccess.findByDate(new java.util.Date());
		} catch(Exception e) {
			e.printStackTrace();
		}
		for (Racun racun : racuni) {
			System.out.println(racun.getRedniBrojRacuna() + " " + DateUtilities.getFormatted(racun.getDatumVrijeme(), DATE_TIME) + " " + racun.getNetto());
			System.out.println(racunDataServiceAccess.provjeraRacunaNijeMijenjan(racun) + racun.getZastitniKod());
		}
		JOptionPane.showConfirmDialog(new JFrame(), "Press");
		for (Racun racun : racuni) {
			System.out.println(racun.getRedniBrojRacuna() + " " + DateUtilities.getFormatted(racun.getDatumVrijeme(), DATE_TIME) + " " + racun.getNetto());
			System.out.println(racunDataServiceAccess.provjeraRacunaNijeMijenjan(racun) + racun.getZastitniKod());
		}
	}
	
}
