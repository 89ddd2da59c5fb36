/*
 * Stand-in for the exchange office's own program: makes its MS Access database (the tables this
 * program reads: MJENJACNICA, ODGOVORNA_OSOBA, BLAGAJNICKE_TRANSAKCIJE, and `dummy`, which the
 * connection check reads) with sample rows, and books a new transaction "now" the way the office
 * program does at its till. Works on the .mdb file through UCanAccess.
 */
package hr.taltalix.stubs.office;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDateTime;

public class OfficeDatabase {

    private static final String[] CREATE = {
        "CREATE TABLE MJENJACNICA (MATICNI_BROJ VARCHAR(20), NAZIV1 VARCHAR(100), NAZIV2 VARCHAR(100),"
            + " NAZIV_BANKE VARCHAR(100), PBR_I_MJESTO VARCHAR(50), ULICA_I_BROJ VARCHAR(100),"
            + " IME_PRINTERA VARCHAR(255), LOZINKA VARCHAR(12))",
        "CREATE TABLE ODGOVORNA_OSOBA (IDOO VARCHAR(5) PRIMARY KEY, IME_PREZIME VARCHAR(100), LOZINKA VARCHAR(50))",
        "CREATE TABLE BLAGAJNICKE_TRANSAKCIJE (SERIJSKI_BROJ VARCHAR(10) NOT NULL, GODINA_TRANSAKCIJE VARCHAR(4) NOT NULL,"
            + " SB_ALFA VARCHAR(1), DATUM_I_VRIJEME_TRANSAKCIJE DATETIME, OPIS VARCHAR(255), IZNOS_U_KUNAMA CURRENCY,"
            + " BRUTTO_IZNOS CURRENCY, POSTOTAK_PROVIZIJE DOUBLE, IZNOS_PROVIZIJE CURRENCY, TI_ID_INSTRUMENTA_P VARCHAR(10),"
            + " STORNO YESNO, STORNO_OPIS VARCHAR(255), VRIJEME_STORNA DATETIME, SIFRA_ODGOVORNE_OSOBE VARCHAR(5),"
            + " VALUTA_SLOVCANO VARCHAR(3), PRIMJENJENI_TECAJ DOUBLE, IZNOS_U_VALUTI CURRENCY,"
            + " PRIMARY KEY (SERIJSKI_BROJ, GODINA_TRANSAKCIJE))",
        "CREATE TABLE dummy (X INTEGER)",
    };

    private static final String INSERT_BT = "INSERT INTO BLAGAJNICKE_TRANSAKCIJE (SERIJSKI_BROJ, GODINA_TRANSAKCIJE,"
        + " SB_ALFA, DATUM_I_VRIJEME_TRANSAKCIJE, OPIS, IZNOS_U_KUNAMA, BRUTTO_IZNOS, POSTOTAK_PROVIZIJE, IZNOS_PROVIZIJE,"
        + " TI_ID_INSTRUMENTA_P, STORNO, STORNO_OPIS, VRIJEME_STORNA, SIFRA_ODGOVORNE_OSOBE, VALUTA_SLOVCANO,"
        + " PRIMJENJENI_TECAJ, IZNOS_U_VALUTI) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    public static void main(String[] args) throws Exception {
        if (args.length >= 2 && args[0].equals("new")) {
            create(new File(args[1]));
            System.out.println("Baza " + args[1] + " je napravljena.");
        } else if (args.length >= 3 && args[0].equals("book")) {
            try (Connection connection = open(new File(args[1]), false)) {
                String serijskiBroj = book(connection, args[2], LocalDateTime.now(),
                    new BigDecimal(args.length > 3 ? args[3] : "100"), args.length > 4 ? args[4] : "USD",
                    new BigDecimal(args.length > 5 ? args[5] : "0.92"), "M1");
                System.out.println("Proknjižena transakcija " + serijskiBroj + ".");
            }
        } else {
            System.err.println("Upotreba: new DATOTEKA.mdb | book DATOTEKA.mdb O|P [IZNOS_U_VALUTI [VALUTA [TECAJ]]]");
            System.exit(2);
        }
    }

    /**
     * Makes a new database file (an existing one is replaced) with the office tables and sample
     * rows: the exchange office, the admin and two operators, a buy, a sell and a stornoed sell of
     * the last hours.
     */
    public static void create(File file) throws SQLException {
        if (file.getAbsoluteFile().getParentFile() != null) {
            file.getAbsoluteFile().getParentFile().mkdirs();
        }
        file.delete();
        try (Connection connection = open(file, true); Statement statement = connection.createStatement()) {
            for (String sql : CREATE) {
                statement.execute(sql);
            }
            statement.execute("INSERT INTO dummy VALUES (1)");
            try (PreparedStatement insert = connection.prepareStatement("INSERT INTO MJENJACNICA VALUES (?, ?, ?, ?, ?, ?, ?, ?)")) {
                set(insert, "69435151530", "Mjenjačnica Primjer d.o.o.", "Poslovnica Ilica", "Primjer banka d.d.",
                    "10000 Zagreb", "Ilica 12", "MJE3-PDF", "lozinka1");
                insert.execute();
            }
            try (PreparedStatement insert = connection.prepareStatement("INSERT INTO ODGOVORNA_OSOBA VALUES (?, ?, ?)")) {
                for (String[] osoba : new String[][] {{"ADMIN", "Administrator", "admin"}, {"M1", "Ana Anić", "ana"},
                        {"M2", "Marko Marić", "marko"}}) {
                    set(insert, (Object[]) osoba);
                    insert.execute();
                }
            }
            LocalDateTime now = LocalDateTime.now().withNano(0);
            insert(connection, "O", now.minusHours(3), new BigDecimal("200"), "USD", new BigDecimal("0.91"), "M1", null);
            insert(connection, "P", now.minusHours(2), new BigDecimal("150"), "CHF", new BigDecimal("1.05"), "M2", null);
            insert(connection, "P", now.minusHours(1), new BigDecimal("50"), "GBP", new BigDecimal("1.19"), "M1",
                now.minusMinutes(30));
        }
    }

    /**
     * Books a buy (O) or sell (P) of foreign currency at the given time under the next serial number
     * of its kind and year, with a 1 % commission, and returns the serial number.
     */
    public static String book(Connection connection, String vrsta, LocalDateTime vrijeme, BigDecimal iznosUValuti,
            String valuta, BigDecimal tecaj, String odgovornaOsoba) throws SQLException {
        return insert(connection, vrsta, vrijeme, iznosUValuti, valuta, tecaj, odgovornaOsoba, null);
    }

    /** The same, for a transaction stornoed at vrijemeStorna (null: not stornoed). */
    private static String insert(Connection connection, String vrsta, LocalDateTime vrijeme, BigDecimal iznosUValuti,
            String valuta, BigDecimal tecaj, String odgovornaOsoba, LocalDateTime vrijemeStorna) throws SQLException {
        if (!vrsta.equals("O") && !vrsta.equals("P")) {
            throw new IllegalArgumentException("Vrsta transakcije je O (otkup) ili P (prodaja): " + vrsta);
        }
        String godina = String.valueOf(vrijeme.getYear());
        int zadnji = 0;
        try (PreparedStatement max = connection.prepareStatement(
                "SELECT SERIJSKI_BROJ FROM BLAGAJNICKE_TRANSAKCIJE WHERE SB_ALFA = ? AND GODINA_TRANSAKCIJE = ?")) {
            set(max, vrsta, godina);
            try (ResultSet rs = max.executeQuery()) {
                while (rs.next()) {
                    zadnji = Math.max(zadnji, Integer.parseInt(rs.getString(1).substring(1)));
                }
            }
        }
        String serijskiBroj = vrsta + String.format("%08d", zadnji + 1);
        BigDecimal iznos = iznosUValuti.multiply(tecaj).setScale(2, RoundingMode.HALF_UP);
        BigDecimal provizija = iznos.multiply(new BigDecimal("0.01")).setScale(2, RoundingMode.HALF_UP);
        try (PreparedStatement insert = connection.prepareStatement(INSERT_BT)) {
            set(insert, serijskiBroj, godina, vrsta, Timestamp.valueOf(vrijeme.withNano(0)),
                (vrsta.equals("O") ? "Otkup " : "Prodaja ") + valuta, iznos,
                vrsta.equals("O") ? iznos.subtract(provizija) : iznos.add(provizija), 1.0d, provizija, "GOT",
                vrijemeStorna != null, vrijemeStorna != null ? "Pogrešan iznos" : null,
                vrijemeStorna != null ? Timestamp.valueOf(vrijemeStorna) : null, odgovornaOsoba, valuta, tecaj.doubleValue(),
                iznosUValuti);
            insert.execute();
        }
        return serijskiBroj;
    }

    private static Connection open(File file, boolean create) throws SQLException {
        if (!create && !file.isFile()) {
            throw new SQLException("Nema baze " + file);
        }
        return DriverManager.getConnection("jdbc:ucanaccess://" + file.getAbsolutePath()
            + ";immediatelyReleaseResources=true" + (create ? ";newDatabaseVersion=V2000" : ""));
    }

    private static void set(PreparedStatement statement, Object... values) throws SQLException {
        for (int i = 0; i < values.length; i++) {
            statement.setObject(i + 1, values[i]);
        }
    }
}
