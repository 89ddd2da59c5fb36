/*
 * Reconciles the 2015 cash transactions in an .mdb database. It counts rows of
 * BLAGAJNICKE_TRANSAKCIJE_F and BLAGAJNICKE_TRANSAKCIJE by serial prefix "O" or "P" and by
 * cancellation flag. It then checks the main table against _F and lists _L log rows that have no
 * matching main row. Everything runs in main over one connection and one Statement. Re-executing
 * st closes its previous ResultSet, so each loop must finish before the next query. The lowest
 * serials found in _F become the parameters of the prepared counts on the main table, and all
 * results go to standard output.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Locale;

public class AccessDatabase {


    public static void main(String[] args) {
        try
        {
            Locale lokal = new Locale("hr_HR");
            Locale.setDefault(Locale.GERMAN);
                       
            // Loads the JDBC-ODBC bridge driver so that DriverManager can resolve the jdbc:odbc
            // URL below; if that class is absent, ClassNotFoundException goes straight to the
            // catch and no query runs.
            Class.forName ("sun.jdbc.odbc.JdbcOdbcDriver");
            String database ="jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};" +
  				   "DBQ=D:\\Radni\\Mjenjacnica\\primjer\\MJE3\\MJE3.MDB;";
            Connection con = DriverManager.getConnection(database,"mje3", "<db-password>");
            Statement st = con.createStatement();
            // CINT makes the BR_RACUNA sort numeric rather than textual, and MID(SERIJSKI_BROJ, 2,
            // 9) drops the leading letter, so for example "O123" yields 123.
            ResultSet rs = st.executeQuery("SELECT  SERIJSKI_BROJ, GODINA_TRANSAKCIJE, STORNO, BR_RACUNA, CINT(BR_RACUNA), CINT(MID(SERIJSKI_BROJ, 2, 9))  " + 
            		"FROM BLAGAJNICKE_TRANSAKCIJE_F WHERE godina_transakcije = '2015' ORDER BY CINT(BR_RACUNA)");
            int ukupno = 0;
            int otkup = 0;
            int prodaja = 0;
            int storno = 0;
            boolean b;
            String Serijski;
            int i = 0;
            int rbr = 0;
            int brRacunaBroj = 0;
            String brRacunaTekst = null;
            // Only counters matter here; brRacunaTekst, brRacunaBroj and rbr are overwritten per
            // row, so after the loop they hold the last row in BR_RACUNA order.
            while (rs.next()) {
            	Serijski = rs.getString(1);
            	b = rs.getBoolean(3);
            	// In the _F pass a cancelled row counts only toward storno and never toward a
            	// prefix counter. For example, rows O1 normal, P2 normal and O1 cancelled give
            	// ukupno 3, otkup 1, prodaja 1 and storno 1. A null SERIJSKI_BROJ throws
            	// NullPointerException, which ends the whole run in the catch.
            	if (Serijski.startsWith("O") && !b) otkup++ ;
            	if (Serijski.startsWith("P") && !b) prodaja++;
            	if (b) storno++;
            	ukupno++;
            	brRacunaTekst = rs.getString(4);
            	brRacunaBroj = rs.getInt(5);
            	rbr = rs.getInt(6);
            }
            System.out.println("UkupnoF " + ukupno + "  " + otkup + "  " + prodaja + "  " + storno);
            
        	
            rs = st.executeQuery("SELECT  SERIJSKI_BROJ, GODINA_TRANSAKCIJE, STORNO " + "FROM BLAGAJNICKE_TRANSAKCIJE WHERE godina_transakcije = '2015'");
            ukupno = 0;
            storno = 0;
            otkup = 0;
            prodaja = 0;
            while (rs.next()) {
            	Serijski = rs.getString(1);
            	b = rs.getBoolean(3);
            	
            	// Unlike the _F pass, cancelled rows here still count toward otkup and prodaja,
            	// and storno counts only cancelled rows whose serial starts with O or P.
            	if (Serijski.startsWith("O")) otkup++ ;
            	if (Serijski.startsWith("P")) prodaja++ ;
            	if ((Serijski.startsWith("O") || Serijski.startsWith("P")) && b) storno++;
            	ukupno++;
            }
            System.out.println("Ukupno " + ukupno + "  " + otkup + " " + prodaja + "  " + storno);

            // Provjera da li blagajničke transakcije sa logovima
            int pocetniOtkup = 0;
            int pocetnaProdaja = 0;
            int brojOtkupa = 0;
            int brojProdaja = 0;
            int brojStornoOtkupa = 0;
            int brojStornoProdaja = 0;
            int ukupnof = 0;
            int minf = 0;
            int maxf = 0;
            int stornof = 0;
            int otkupf = 0;
            int prodajaf = 0;
            // An aggregate without GROUP BY returns exactly one row, so the loop runs once. If no
            // O row exists, MIN is NULL and getInt returns 0, so the later >= test then covers
            // every serial.
            rs = st.executeQuery("SELECT  MIN(CINT(MID(SERIJSKI_BROJ, 2, 9)))  " + 
            		"FROM BLAGAJNICKE_TRANSAKCIJE_F WHERE godina_transakcije = '2015' AND MID(SERIJSKI_BROJ, 1, 1) = 'O'");
            while (rs.next()) {
            	pocetniOtkup = rs.getInt(1);
        		System.out.println("Pocetni otkup " + pocetniOtkup);
            }
            rs = st.executeQuery("SELECT  MIN(CINT(MID(SERIJSKI_BROJ, 2, 9)))  " + 
            		"FROM BLAGAJNICKE_TRANSAKCIJE_F WHERE godina_transakcije = '2015' AND MID(SERIJSKI_BROJ, 1, 1) = 'P'");
            while (rs.next()) {
            	pocetnaProdaja = rs.getInt(1);
            	System.out.println("Pocetn prodaja " + pocetnaProdaja);
            }
            // Counts the main-table rows with the same prefix from that starting serial onward.
            // SUM(IIF(...)) gives how many of them are cancelled; over no rows it is NULL and is
            // read as 0.
            PreparedStatement st2 = con.prepareStatement("SELECT  count(*), SUM(IIF(storno, 1, 0))  " + 
            		"FROM BLAGAJNICKE_TRANSAKCIJE WHERE godina_transakcije = '2015' AND CINT(MID(SERIJSKI_BROJ, 2, 9)) >= ? AND sb_alfa in ('O')");
            st2.setInt(1,  pocetniOtkup);
            ResultSet rs2 = st2.executeQuery();
            while (rs2.next()) {
            	brojOtkupa = rs2.getInt(1);
        		brojStornoOtkupa = rs2.getInt(2);
            }
            st2 = con.prepareStatement("SELECT  count(*), SUM(IIF(storno, 1, 0))  " + 
            		"FROM BLAGAJNICKE_TRANSAKCIJE WHERE godina_transakcije = '2015' AND CINT(MID(SERIJSKI_BROJ, 2, 9)) >= ? AND sb_alfa in ('P')");
            st2.setInt(1,  pocetnaProdaja);
            rs2 = st2.executeQuery();
            while (rs2.next()) {
            	brojProdaja = rs2.getInt(1);
            	brojStornoProdaja = rs2.getInt(2);

            }
            rs = st.executeQuery("SELECT " +
        			"count(*), " +
        			"MIN(CINT(br_racuna)), " +
        			"MAX(CINT(br_racuna)), " +
        			"SUM(IIF(storno, 1, 0)), " +
        			"SUM(IIF(MID(SERIJSKI_BROJ, 1, 1) = 'O', 1, 0)), " +
        			"SUM(IIF(MID(SERIJSKI_BROJ, 1, 1) = 'P', 1, 0)) " +
        			" FROM BLAGAJNICKE_TRANSAKCIJE_F WHERE godina_transakcije = '2015'");
            while (rs.next()) {
            	ukupnof = rs.getInt(1);
            	minf = rs.getInt(2);
            	maxf = rs.getInt(3);
            	stornof = rs.getInt(4);
            	otkupf = rs.getInt(5);
            	prodajaf = rs.getInt(6);
            	// Each pair prints the value expected from the main table, then the one found in
            	// _F. Cancelled main rows are added a second time, because a cancelled serial can
            	// have both a normal and a cancelled _F row. B matches only when BR_RACUNA values
            	// are distinct and gapless: a minimum of 1 and a maximum of 50 expect 50 rows.
            	System.out.println("U(" + (brojProdaja + brojOtkupa + brojStornoOtkupa + brojStornoProdaja) + "," + ukupnof + ")," +
            			"B(" + ukupnof + "," + (maxf - minf + 1) + "), " +
            			"S(" +  (brojStornoProdaja + brojStornoOtkupa) + "," + stornof + ")," +
            			"O(" + (brojOtkupa + brojStornoOtkupa) + "," + otkupf + ")," +
            			"P(" + (brojProdaja + brojStornoProdaja) + "," + prodajaf + ") ");
            }
            
            // Reports cancelled 2015 log rows that have no O or P main row with the same serial,
            // year and cancellation flag.
            st2 = con.prepareStatement("SELECT SERIJSKI_BROJ, GODINA_TRANSAKCIJE, STORNO FROM BLAGAJNICKE_TRANSAKCIJE_L  WHERE NOT EXISTS (SELECT SERIJSKI_BROJ " + 
            		" FROM BLAGAJNICKE_TRANSAKCIJE " + 
            		" WHERE BLAGAJNICKE_TRANSAKCIJE.GODINA_TRANSAKCIJE = BLAGAJNICKE_TRANSAKCIJE_L.GODINA_TRANSAKCIJE " + 
            		" AND BLAGAJNICKE_TRANSAKCIJE.SERIJSKI_BROJ = BLAGAJNICKE_TRANSAKCIJE_L.SERIJSKI_BROJ AND sb_alfa in ('O', 'P') AND godina_transakcije = '2015' AND BLAGAJNICKE_TRANSAKCIJE.STORNO = BLAGAJNICKE_TRANSAKCIJE_L.STORNO)" +
            		"AND godina_transakcije = '2015' AND STORNO");
            rs2 = st2.executeQuery();
            while (rs2.next()) {
            	System.out.println("Log problem " + rs2.getString(1));
            }
            // Reports non-cancelled 2015 log rows that have no O or P main row with that serial
            // and year, whatever that row's flag.
            st2 = con.prepareStatement("SELECT SERIJSKI_BROJ, GODINA_TRANSAKCIJE, STORNO FROM BLAGAJNICKE_TRANSAKCIJE_L  WHERE NOT EXISTS (SELECT SERIJSKI_BROJ " + 
            		" FROM BLAGAJNICKE_TRANSAKCIJE " + 
            		" WHERE BLAGAJNICKE_TRANSAKCIJE.GODINA_TRANSAKCIJE = BLAGAJNICKE_TRANSAKCIJE_L.GODINA_TRANSAKCIJE " + 
            		" AND BLAGAJNICKE_TRANSAKCIJE.SERIJSKI_BROJ = BLAGAJNICKE_TRANSAKCIJE_L.SERIJSKI_BROJ AND sb_alfa in ('O', 'P') AND godina_transakcije = '2015' )" +
            		"AND godina_transakcije = '2015' AND NOT STORNO");
            rs2 = st2.executeQuery();
            while (rs2.next()) {
            	System.out.println("Log problem " + rs2.getString(1));
            }

        } catch (Exception e) {
            // Any SQL or driver error lands here and is printed, and every query after the failing
            // one is skipped.
            System.out.println (e);
        }
		
	}

}
