/*
 * Checks one year's fiscal cash-transaction records against the main transaction table and returns
 * short coded status strings, or "" when there is nothing to report. getStanje compares counts and
 * number ranges, and provjeraSlijednosti checks that receipt numbers run without gaps in time
 * order. provjeraNull looks for rows with missing key fields, and provjeraIznosaULogu compares
 * logged amounts with transaction amounts. Each check takes its connection from the shared
 * ConnectionProvider, which setConnectionProvider must set before any check runs, and reports
 * failures as ServiceException.
 */
package hr.taltalix.mjenjacnicaFiskal.model.data.persistence;

import hr.taltalix.common.data.ServiceException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ProvjeraDataServiceAccessImpl {

    private ConnectionProvider connectionProvider;


    /**
     * Returns "" when the main table has no matching rows, and "U(godina,OK,n)" when all five
     * comparisons hold. Otherwise it returns a string that lists each main-table figure next to
     * the fiscal one.
     */
    public String getStanje(boolean sendAnyway, String godina){

        // Lowest numeric part of the 'O' and 'P' serial numbers in the fiscal table. The
        // main-table counts below only include serials at or above these.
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

        String popravak = "";
        PreparedStatement statement = null;
        ResultSet rs = null;
        try {

            Connection connection = connectionProvider.getConnection();

            // MID(SERIJSKI_BROJ, 2, 9) drops the one-letter prefix and CINT makes the rest an
            // integer. The aggregate yields one row. With no matching rows MIN is NULL, getInt
            // reads it as 0, and the later >= filter then keeps every serial of that type.
            statement = connection.prepareStatement("SELECT " +
                    " MIN(CINT(MID(SERIJSKI_BROJ, 2, 9))) " +
                    " FROM BLAGAJNICKE_TRANSAKCIJE_F WHERE godina_transakcije = ? AND MID(SERIJSKI_BROJ, 1, 1) = 'O'");
            statement.setString(1, godina);
            rs = statement.executeQuery();

            while (rs.next()) {
                pocetniOtkup = rs.getInt(1);
            }
            connectionProvider.closeSafely(statement, rs);


            statement = connection.prepareStatement("SELECT " +
                    " MIN(CINT(MID(SERIJSKI_BROJ, 2, 9))) " +
                    " FROM BLAGAJNICKE_TRANSAKCIJE_F WHERE godina_transakcije = ? AND MID(SERIJSKI_BROJ, 1, 1) = 'P'");
            statement.setString(1, godina);
            rs = statement.executeQuery();

            while (rs.next()) {
                pocetnaProdaja = rs.getInt(1);
            }
            connectionProvider.closeSafely(statement, rs);


            // count(*) counts every 'O' row of the year from the starting number up, and the SUM
            // counts the cancelled (storno) ones among them.
            statement = connection.prepareStatement("SELECT " +
                    " count(*), SUM(IIF(storno, 1, 0)) " +
                    " FROM BLAGAJNICKE_TRANSAKCIJE WHERE godina_transakcije = ? AND CINT(MID(SERIJSKI_BROJ, 2, 9)) >= ? AND sb_alfa in ('O')");
            statement.setString(1, godina);
            statement.setInt(2, pocetniOtkup);
            rs = statement.executeQuery();

            while (rs.next()) {
                brojOtkupa = rs.getInt(1);
                brojStornoOtkupa = rs.getInt(2);
            }
            connectionProvider.closeSafely(statement, rs);


            statement = connection.prepareStatement("SELECT " +
                    " count(*), SUM(IIF(storno, 1, 0)) " +
                    " FROM BLAGAJNICKE_TRANSAKCIJE WHERE godina_transakcije = ? AND CINT(MID(SERIJSKI_BROJ, 2, 9)) >= ? AND sb_alfa in ('P')");
            statement.setString(1, godina);
            statement.setInt(2, pocetnaProdaja);
            rs = statement.executeQuery();

            while (rs.next()) {
                brojProdaja = rs.getInt(1);
                brojStornoProdaja = rs.getInt(2);
            }
            connectionProvider.closeSafely(statement, rs);




            // Fiscal-table totals for the year: row count, lowest and highest receipt number,
            // cancelled rows, and rows whose serial starts with 'O' or with 'P'.
            statement = connection.prepareStatement("SELECT count(*), " +
                    "MIN(CINT(br_racuna)), " +
                    "MAX(CINT(br_racuna)), " +
                    "SUM(IIF(storno, 1, 0)), " +
                    "SUM(IIF(MID(SERIJSKI_BROJ, 1, 1) = 'O', 1, 0)), " +
                    "SUM(IIF(MID(SERIJSKI_BROJ, 1, 1) = 'P', 1, 0)) " +
                    " FROM BLAGAJNICKE_TRANSAKCIJE_F WHERE godina_transakcije = ?");
            statement.setString(1, godina);
            rs = statement.executeQuery();

            while (rs.next()) {

                ukupnof = rs.getInt(1);
                minf = rs.getInt(2);
                maxf = rs.getInt(3);
                stornof = rs.getInt(4);
                otkupf = rs.getInt(5);
                prodajaf = rs.getInt(6);

                // With no rows counted in the main table the result stays empty, even if the
                // fiscal table has rows.
                if (brojProdaja + brojOtkupa + brojStornoOtkupa + brojStornoProdaja == 0) {
                    popravak = "";
                }else {
                    // All five must hold: the totals match, and receipt numbers form an unbroken
                    // range (minf 1 and maxf 10 need ukupnof 10). The cancelled, 'O' and 'P'
                    // counts must also match.
                    if ((ukupnof == (brojProdaja + brojOtkupa + brojStornoOtkupa + brojStornoProdaja)) &&
                            (ukupnof == (maxf - minf + 1)) &&
                            ((brojStornoProdaja + brojStornoOtkupa) == stornof) &&
                            ((brojOtkupa + brojStornoOtkupa) == otkupf) &&
                            ((brojProdaja + brojStornoProdaja) == prodajaf)
                            ) {
                        popravak = "U("+godina+",OK," + (ukupnof) + ")";
                    } else {
                        // Values come in pairs of main-table figure then fiscal figure. ukupnof
                        // appears twice, first against the main-table total and then against the
                        // receipt-number range maxf - minf + 1.
                        popravak = "U(" + godina + "," +
                                (brojProdaja + brojOtkupa + brojStornoOtkupa + brojStornoProdaja) + ","
                                + (ukupnof) + ","
                                + (ukupnof) + ","
                                + (maxf - minf + 1) + "," +
                                (brojStornoProdaja + brojStornoOtkupa) + ","
                                + (stornof) + ","
                                + (brojOtkupa + brojStornoOtkupa) + ","
                                + (otkupf) + ","
                                + (brojProdaja + brojStornoProdaja) + ","
                                + (prodajaf) + ")";
                    }
                }

            }


        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        } finally {
            connectionProvider.closeSafely(statement, rs);
        }

        return popravak;
    }


    /**
     * Reads the year's fiscal rows joined to the main table on serial and year. They are sorted by
     * transaction time, or by cancellation time for cancelled rows, with STORNO as the
     * tie-breaker. It expects receipt numbers 1, 2, 3 and so on.
     */
    public String provjeraSlijednosti(String godina) {
        StringBuilder povratString= new StringBuilder();
        Connection connection = null;
        // A failure to get the connection or to read the rows is rethrown as ServiceException, as
        // in getStanje.
        try{connection = connectionProvider.getConnection();} catch (SQLException e) {throw new ServiceException(e.getMessage(), e);} catch (ClassNotFoundException e) {    throw new ServiceException(e.getMessage(), e);}
        int i=0;
        int j=0;
        povratString=povratString.append("S("+godina+",");
        boolean found = false;
        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            statement = connection.prepareStatement("SELECT * FROM (SELECT  BTF.SERIJSKI_BROJ, BTF.GODINA_TRANSAKCIJE, BTF.STORNO, BTF.BR_RACUNA, CINT(BR_RACUNA), CINT(MID(BTF.SERIJSKI_BROJ, 2, 9)), IIF(BTF.STORNO, FORMAT(datum_i_vrijeme_transakcije, 'dd.mm.yyyy') & FORMAT(vrijeme_storna, ' Hh:Nn:Ss'), FORMAT(datum_i_vrijeme_transakcije, 'dd.mm.yyyy Hh:Nn:Ss')) as datum FROM BLAGAJNICKE_TRANSAKCIJE_F BTF, BLAGAJNICKE_TRANSAKCIJE BT WHERE BTF.SERIJSKI_BROJ = BT.SERIJSKI_BROJ AND BTF.godina_transakcije = BT.godina_transakcije AND BTF.godina_transakcije = ?) ORDER BY year(datum), month(datum), day(datum), hour(datum), minute(datum), second(datum), STORNO DESC");
            statement.setString(1, godina);
            rs = statement.executeQuery();
            // Expected next receipt number. After each row it becomes that row's number + 1, so a
            // gap counts once and checking resumes from the new number. For 1, 2, 4, 5 the row
            // with 4 arrives where 3 was expected, j becomes 1, and 5 then matches.
            int startBrojRac = 1;
            while (rs.next()) {
                String serijskiBroj = rs.getString(1);
                i++;
                // Column 5 is CINT(BR_RACUNA), the receipt number as an integer.
                int brojRac = rs.getInt(5);

                if (startBrojRac != brojRac){
                    found = true;
                    j++;
                    System.out.println("Problem "+brojRac+"  "+serijskiBroj);
                }
                startBrojRac=brojRac+1;
            }
        } catch (SQLException e) {
            throw new ServiceException(e.getMessage(), e);
        }finally {
            try {
                if (rs != null) rs.close();
                if (statement != null) statement.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Returns "S(godina,j)" when any gap was found, "" when the year had no joined rows, and
        // "S(godina,OK)" otherwise.
        if (found) return povratString.append(+j+")").toString();
        if (i==0) return "";
        return povratString.append("OK)").toString();
    }


    /**
     * Returns "N(FOUND)" when any fiscal row lacks a serial number, year, storno flag or receipt
     * number, and "" otherwise.
     */
    public String provjeraNull(String godina) {
        StringBuilder povratString= new StringBuilder();
        Connection connection = null;
        try{connection = connectionProvider.getConnection();} catch (SQLException e) {throw new ServiceException(e.getMessage(), e);} catch (ClassNotFoundException e) {    throw new ServiceException(e.getMessage(), e);}
        povratString=povratString.append("N(");
        boolean found = false;
        System.out.println("Godina"+godina);
        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            // The query takes no year parameter, so rows of every year are checked; godina is only
            // printed.
            statement = connection.prepareStatement("SELECT  BTF.SERIJSKI_BROJ, BTF.GODINA_TRANSAKCIJE, BTF.STORNO, BTF.BR_RACUNA FROM BLAGAJNICKE_TRANSAKCIJE_F BTF WHERE SERIJSKI_BROJ IS NULL OR BTF.GODINA_TRANSAKCIJE IS NULL OR BTF.STORNO IS NULL OR BTF.BR_RACUNA IS NULL");
            rs = statement.executeQuery();
            while (rs.next()) {
                String serijskiBroj = rs.getString(1);
                System.out.println("Null"+serijskiBroj);
                found = true;
            }
        } catch (SQLException e) {
            throw new ServiceException(e.getMessage(), e);
        }finally {
            try {
                if (rs != null) rs.close();
                if (statement != null) statement.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (found) return povratString.append("FOUND)").toString();
        return "";
    }


    /**
     * Compares each log row of the year with the transaction of the same serial and year. Returns
     * "IZNOS(godina,i)" with the mismatch count i, or "" when all agree.
     */
    public String provjeraIznosaULogu(String godina) {
        StringBuilder povratString= new StringBuilder();
        Connection connection = null;
        try{connection = connectionProvider.getConnection();} catch (SQLException e) {throw new ServiceException(e.getMessage(), e);} catch (ClassNotFoundException e) {    throw new ServiceException(e.getMessage(), e);}
        povratString=povratString.append("IZNOS(");
        boolean found = false;
        System.out.println("Godina"+godina);
        PreparedStatement statement = null;
        ResultSet rs = null;
        int i=0;
        try {
            statement = connection.prepareStatement("SELECT BLAGAJNICKE_TRANSAKCIJE_L.STORNO, BLAGAJNICKE_TRANSAKCIJE_L.SERIJSKI_BROJ, BLAGAJNICKE_TRANSAKCIJE_L.IZNOS, BLAGAJNICKE_TRANSAKCIJE.IZNOS_U_KUNAMA FROM BLAGAJNICKE_TRANSAKCIJE_L, BLAGAJNICKE_TRANSAKCIJE  WHERE BLAGAJNICKE_TRANSAKCIJE.GODINA_TRANSAKCIJE = BLAGAJNICKE_TRANSAKCIJE_L.GODINA_TRANSAKCIJE  AND BLAGAJNICKE_TRANSAKCIJE.SERIJSKI_BROJ = BLAGAJNICKE_TRANSAKCIJE_L.SERIJSKI_BROJ  AND BLAGAJNICKE_TRANSAKCIJE.godina_transakcije = ?");
            statement.setString(1, godina);
            rs = statement.executeQuery();
            while (rs.next()) {
                boolean storno = rs.getBoolean(1);
                String serijskiBroj = rs.getString(2);
                double iznosL = rs.getDouble(3);
                double iznos = rs.getDouble(4);
                // Cancelled 'O' rows and uncancelled 'P' rows must show the same amount in the log
                // as in IZNOS_U_KUNAMA, compared as exact doubles.
                if (((serijskiBroj.startsWith("O") && storno) || (serijskiBroj.startsWith("P") && !storno)) && (iznos != iznosL)){
                    System.out.println("IZNOS "+iznos+"  "+iznosL); found = true; i++;
                }
                // Uncancelled 'O' rows and cancelled 'P' rows must show the negated amount.
                // IZNOS_U_KUNAMA 100 needs a log amount of -100, and a log amount of 100 adds one
                // mismatch. Serials starting with any other letter match neither rule.
                if (((serijskiBroj.startsWith("O") && !storno) || (serijskiBroj.startsWith("P") && storno)) && (iznos != (-1)*iznosL)) {
                    System.out.println("IZNOS "+iznos+"  "+iznosL);found = true; i++;
                }
            }
        } catch (SQLException e) {
            throw new ServiceException(e.getMessage(), e);
        }finally {
            try {
                if (rs != null) rs.close();
                if (statement != null) statement.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (found) return povratString.append(godina+","+i+")").toString();
        return "";
    }




    public void setConnectionProvider(ConnectionProvider connectionProvider) {
        this.connectionProvider = connectionProvider;
    }
}
