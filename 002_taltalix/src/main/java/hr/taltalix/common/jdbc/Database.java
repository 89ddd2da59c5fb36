package hr.taltalix.common.jdbc;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class describes and configures supported databases.
 */
public class Database {

    /**
     * Oracle database.
     */
    public static final Database ORACLE = new Database("ORACLE",
            "oracle.jdbc.OracleDriver", "/oracle", "Oracle");

    /**
     * Oracle XE database.
     */
    public static final Database ORACLEXE = new Database("ORACLEXE",
            "oracle.jdbc.OracleDriver", "/oraclexe", "Oracle XE");

    /**
     * HSQL database.
     */
    public static final Database HSQLDB = new Database("HSQLDB",
            "org.hsqldb.jdbcDriver", "/hsqldb", "Hypersonic SQL");

    /**
     * Database name.
     */
    private final String name;

    /**
     * Database driver.
     */
    private final String driver;

    /**
     * Database properties folder.
     */
    private final String folder;

    /**
     * Display text.
     */
    private final String text;

    /**
     * Constructor.
     *
     * @param nameParam
     *            database name
     * @param driverParam
     *            database driver
     * @param folderParam
     *            database folder
     * @param textParam
     *            database text
     */
    private Database(final String nameParam, final String driverParam,
            final String folderParam, final String textParam) {
        // The constructor is private, so the public constants are the only instances. Comparisons
        // between Database values therefore work by identity.
        super();

        this.name = nameParam;
        this.driver = driverParam;
        this.folder = folderParam;
        this.text = textParam;
    }

    /**
     * @return returns the driver
     */
    public String getDriver() {
        return driver;
    }

    /**
     * @return returns folder.
     */
    public String getFolder() {
        return folder;
    }

    /**
     * @return returns database name
     */
    public String getName() {
        return name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return text;
    }

    /**
     * @return returns all supported databases as array.
     */
    public static Database[] getSupportedDatabases() {

        // The list is built by reflection over public fields of type Database, so a new constant
        // appears here without further changes.
        List<Object> array = new LinkedList<Object>();

        Field[] fields = Database.class.getFields();
        for (Field field : fields) {
            if (field.getType().equals(Database.class)) {
                try {
                    // Field.get ignores its argument for static fields, so the field name passed
                    // here plays no part.
                    array.add(field.get(field.getName()));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        // Databases are sorted by display text, giving "Hypersonic SQL", "Oracle", "Oracle XE".
        Collections.sort(array, new Comparator<Object>() {
            public int compare(final Object o1, final Object o2) {
                return o1.toString().compareTo(o2.toString());
            }
        });

        return array.toArray(new Database[0]);
    }

    /**
     * @param driver
     *            Driver
     *
     * @return gets database by given driver
     */
    public static Database getByDriver(final String driver) {
        // ORACLE and ORACLEXE share a driver, and the first match in sorted order wins, so this
        // returns ORACLE. An unknown driver returns null.
        for (int i = 0; i < getSupportedDatabases().length; i++) {
            Database db = getSupportedDatabases()[i];
            if (db.getDriver().equals(driver)) {
                return db;
            }
        }
        return null;
    }
}
