/*
 * Part of the stand-in for the JDBC-ODBC bridge and MS Access driver (see JdbcOdbcDriver): the
 * connection handed to the program. It wraps a UCanAccess connection and its statements and
 * changes only what the list in JdbcOdbcDriver names; all else goes to UCanAccess as it is.
 */
package sun.jdbc.odbc;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.github.spannm.jackcess.IndexBuilder;
import net.ucanaccess.jdbc.UcanaccessConnection;

final class AccessConnection implements InvocationHandler {

    private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
    private static final Pattern OBJECT_NOT_FOUND = Pattern.compile("object not found: (\\w+)");
    private static final Pattern FORMAT = Pattern.compile("\\bFORMAT\\s*\\(", FLAGS);
    private static final Pattern DDL = Pattern.compile("\\s*(CREATE|ALTER)\\s+TABLE\\b.*", FLAGS);
    private static final Pattern BIT = Pattern.compile("\\bBIT\\b", FLAGS);
    private static final Pattern NUMBER = Pattern.compile("\\bNUMBER\\b", FLAGS);
    private static final Pattern ADD_COLUMNS = Pattern.compile("\\s*ALTER\\s+TABLE\\s+(\\w+)\\s+ADD\\s+(?!CONSTRAINT\\b)(?:COLUMN\\s+)?(.*,.*)", FLAGS);
    private static final Pattern ADD_COUNTER = Pattern.compile("\\s*ALTER\\s+TABLE\\s+(\\w+)\\s+ADD\\s+(?:COLUMN\\s+)?(\\w+)\\s+(?:AUTOINCREMENT|COUNTER)\\s*", FLAGS);
    private static final Pattern ALTER_COLUMN = Pattern.compile("\\s*ALTER\\s+TABLE\\s+(\\w+)\\s+ALTER\\s+COLUMN\\s+(\\w+)\\s+.*\\bNOT\\s+NULL\\s*", FLAGS);
    private static final Pattern ADD_KEY = Pattern.compile("\\s*ALTER\\s+TABLE\\s+(\\w+)\\s+ADD\\s+CONSTRAINT\\s+(\\w+)\\s+(PRIMARY\\s+KEY|UNIQUE)\\s*\\((.*)\\)\\s*", FLAGS);
    private static final Pattern DROP = Pattern.compile("\\s*ALTER\\s+TABLE\\s+(\\w+)\\s+DROP\\s+(COLUMN|CONSTRAINT)\\s+(\\w+)\\s*", FLAGS);

    /**
     * CINT and INT on text (converted to a number first), IIF of a number or a text (as text),
     * CDATE, YEAR .. SECOND on text dates as Format() writes them here (dd.mm.yyyy[ hh:nn:ss]) and
     * DateDiff('d', ..) in calendar days; the statements call the last ones as ACCESS_CDATE,
     * ACCESS_YEAR .., ACCESS_DAYS.
     */
    private static final List<String> FUNCTIONS = new ArrayList<>(List.of(
        "CREATE FUNCTION CINT(T LONGVARCHAR) RETURNS SMALLINT RETURN CINT(CAST(T AS DOUBLE))",
        "CREATE FUNCTION \"INT\"(T LONGVARCHAR) RETURNS DOUBLE RETURN FLOOR(CAST(T AS DOUBLE))",
        "CREATE FUNCTION IIF(B BOOLEAN, N INTEGER, T LONGVARCHAR) RETURNS LONGVARCHAR"
            + " RETURN CASE WHEN B THEN CAST(N AS LONGVARCHAR) ELSE T END",
        "CREATE FUNCTION ACCESS_CDATE(T TIMESTAMP) RETURNS TIMESTAMP RETURN T",
        "CREATE FUNCTION ACCESS_CDATE(T LONGVARCHAR) RETURNS TIMESTAMP RETURN TO_TIMESTAMP("
            + "CASE WHEN LENGTH(TRIM(T)) > 10 THEN TRIM(T) ELSE TRIM(T) || ' 00:00:00' END, 'DD.MM.YYYY HH24:MI:SS')",
        "CREATE FUNCTION ACCESS_DAYS(A TIMESTAMP, B TIMESTAMP) RETURNS INTEGER"
            + " RETURN CAST((CAST(B AS DATE) - CAST(A AS DATE)) DAY(9) AS INTEGER)"));
    private static final Pattern DAYS = Pattern.compile("\\bDateDiff\\s*\\(\\s*'d'\\s*,", FLAGS);
    private static final Pattern DATE_FUNCTION = Pattern.compile("\\b(CDATE|YEAR|MONTH|DAY|HOUR|MINUTE|SECOND)\\s*\\(", FLAGS);

    static {
        for (String part : new String[] {"YEAR", "MONTH", "DAY", "HOUR", "MINUTE", "SECOND"}) {
            FUNCTIONS.add("CREATE FUNCTION ACCESS_" + part + "(T TIMESTAMP) RETURNS INTEGER RETURN CAST(EXTRACT(" + part
                + " FROM T) AS INTEGER)");
            FUNCTIONS.add("CREATE FUNCTION ACCESS_" + part + "(T LONGVARCHAR) RETURNS INTEGER RETURN ACCESS_" + part
                + "(ACCESS_CDATE(T))");
        }
    }

    private final File file;
    private Connection ucanaccess;
    /** Counts the reopenings after a change of the file, so that statements follow the new connection. */
    private int generation;

    private AccessConnection(File file) {
        this.file = file;
    }

    static Connection open(File file) throws SQLException {
        AccessConnection handler = new AccessConnection(file);
        handler.ucanaccess = handler.connect();
        return (Connection) Proxy.newProxyInstance(AccessConnection.class.getClassLoader(),
            new Class<?>[] {Connection.class}, handler);
    }

    private Connection connect() throws SQLException {
        Connection connection = DriverManager.getConnection("jdbc:ucanaccess://" + file.getAbsolutePath()
            + ";immediatelyReleaseResources=true");
        functions(connection);
        return connection;
    }

    /**
     * Makes the functions in UCanAccess's database; true if some were missing, as they are after
     * UCanAccess has read the file anew because another program (the office program) changed it.
     */
    private static boolean functions(Connection connection) throws SQLException {
        boolean made = false;
        try (Statement statement = ((UcanaccessConnection) connection).getHSQLDBConnection().createStatement()) {
            for (String function : FUNCTIONS) {
                try {
                    made |= !statement.execute(function);
                } catch (SQLException e) {
                    // already made for another connection that holds the same file open
                }
            }
        }
        return made;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getName().equals("createStatement")) {
            return statement(Statement.class, new StatementHandler(method, args));
        }
        if (method.getName().equals("prepareStatement")) {
            String sql = (String) args[0];
            if (isChange(sql)) {
                // Every method other than execute, executeUpdate and the like does nothing here
                // and gives null, unlike a driver's prepared statement. The execute methods ignore
                // any parameters set and run the ALTER TABLE again on each call.
                return statement(PreparedStatement.class, (p, m, a) -> m.getName().startsWith("execute") ? change(sql, m) : null);
            }
            args[0] = translate(sql);
            try {
                return call(ucanaccess, method, args, sql);
            } catch (SQLException e) {
                if (!functions(ucanaccess)) {
                    throw e;
                }
                return call(ucanaccess, method, args, sql);
            }
        }
        return call(ucanaccess, method, args, null);
    }

    private static <T> T statement(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(AccessConnection.class.getClassLoader(), new Class<?>[] {type}, handler));
    }

    private Object call(Object target, Method method, Object[] args, String sql) throws Throwable {
        try {
            Object result = method.invoke(target, args);
            if (result instanceof PreparedStatement) {
                return statement(PreparedStatement.class, (p, m, a) -> call(result, m, a, null));
            }
            return result instanceof ResultSet ? statement(ResultSet.class, (p, m, a) -> doubles((ResultSet) result, m, a)) : result;
        } catch (InvocationTargetException e) {
            throw sql != null && e.getCause() instanceof SQLException ? error((SQLException) e.getCause(), sql) : e.getCause();
        }
    }

    /** A statement of the program's: it follows the connection when a change of the file has reopened it. */
    private final class StatementHandler implements InvocationHandler {
        private final Method create;
        private final Object[] createArgs;
        private Object statement;
        private int statementGeneration = -1;

        StatementHandler(Method create, Object[] createArgs) {
            this.create = create;
            this.createArgs = createArgs;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String sql = null;
            if (method.getName().startsWith("execute") && args != null && args[0] instanceof String) {
                sql = (String) args[0];
                if (isChange(sql)) {
                    return change(sql, method);
                }
                args[0] = translate(sql);
            }
            // The UCanAccess statement is made only at the first call after createStatement, or
            // after a reopening. So an error in making it shows up at that call, not at
            // createStatement as it would with a driver that makes it at once.
            if (statementGeneration != generation) {
                // Closing a statement whose connection was reopened does nothing, because the old
                // connection's close has already closed it.
                if (method.getName().equals("close")) {
                    return null;
                }
                // The new statement is made only from the arguments that createStatement had.
                // Settings made by earlier calls on the old statement, such as a fetch size or
                // maximum rows, are not carried over, unlike with a driver whose statement lives
                // on.
                statement = call(ucanaccess, create, createArgs, null);
                statementGeneration = generation;
            }
            try {
                return call(statement, method, args, sql);
            } catch (SQLException e) {
                if (sql == null || !functions(ucanaccess)) {
                    throw e;
                }
                statement = call(ucanaccess, create, createArgs, null);
                return call(statement, method, args, sql);
            }
        }
    }

    /** Format() letters read without regard to case, the date functions on text, and the Access names of the DDL types. */
    static String translate(String sql) {
        char[] text = sql.toCharArray();
        Matcher format = FORMAT.matcher(sql);
        while (format.find()) {
            int depth = 1;
            boolean quoted = false;
            boolean pattern = false;
            for (int i = format.end(); i < text.length && depth > 0; i++) {
                char c = text[i];
                if (c == '\'') {
                    quoted = !quoted;
                } else if (quoted) {
                    text[i] = !pattern ? c : Character.toLowerCase(c) == 'h' ? 'H' : Character.toLowerCase(c);
                } else if (c == '(') {
                    depth++;
                } else if (c == ')') {
                    depth--;
                } else if (c == ',' && depth == 1) {
                    pattern = true;
                }
            }
        }
        String translated = DATE_FUNCTION.matcher(new String(text)).replaceAll("ACCESS_$1(");
        translated = DAYS.matcher(translated).replaceAll("ACCESS_DAYS(");
        if (DDL.matcher(translated).matches()) {
            translated = NUMBER.matcher(BIT.matcher(translated).replaceAll("YESNO")).replaceAll("DOUBLE");
        }
        return translated;
    }

    private static boolean isChange(String sql) {
        return ADD_COLUMNS.matcher(sql).matches() || ADD_COUNTER.matcher(sql).matches() || ALTER_COLUMN.matcher(sql).matches()
            || ADD_KEY.matcher(sql).matches() || DROP.matcher(sql).matches();
    }

    /** Runs an ALTER TABLE that UCanAccess can not, for execute (false: no result set) or executeUpdate (0). */
    private synchronized Object change(String sql, Method execute) throws SQLException {
        Object result = execute.getReturnType() == boolean.class ? (Object) Boolean.FALSE : (Object) 0;
        Matcher m = ADD_COLUMNS.matcher(sql);
        if (m.matches()) {
            try (Statement statement = ucanaccess.createStatement()) {
                for (String column : topLevel(m.group(2))) {
                    statement.execute(translate("ALTER TABLE " + m.group(1) + " ADD COLUMN " + column));
                }
            }
            return result;
        }
        AccessSchema schema;
        if ((m = ADD_COUNTER.matcher(sql)).matches()) {
            schema = new AccessSchema(m.group(1));
            schema.addCounter = m.group(2);
        } else if ((m = ALTER_COLUMN.matcher(sql)).matches()) {
            schema = new AccessSchema(m.group(1));
            schema.requiredColumn = m.group(2);
        } else if ((m = ADD_KEY.matcher(sql)).matches()) {
            schema = new AccessSchema(m.group(1));
            schema.addIndex = new IndexBuilder(m.group(2)).withColumns(topLevel(m.group(4)));
            if (m.group(3).toUpperCase().startsWith("PRIMARY")) {
                schema.addIndex.withPrimaryKey();
            } else {
                schema.addIndex.withUnique();
            }
        } else {
            m = DROP.matcher(sql);
            m.matches();
            schema = new AccessSchema(m.group(1));
            if (m.group(2).equalsIgnoreCase("COLUMN")) {
                schema.dropColumn = m.group(3);
            } else {
                schema.dropConstraint = m.group(3);
            }
        }
        ucanaccess.close();
        try {
            schema.apply(file);
        } finally {
            // The reopened connection starts with UCanAccess's defaults. Settings the program made
            // on the old one, such as auto-commit or read-only, are not carried over, and result
            // sets open on the old connection are closed with it.
            ucanaccess = connect();
            generation++;
        }
        return result;
    }

    private static List<String> topLevel(String list) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i <= list.length(); i++) {
            char c = i < list.length() ? list.charAt(i) : ',';
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (c == ',' && depth == 0) {
                parts.add(list.substring(start, i).trim());
                start = i + 1;
            }
        }
        return parts;
    }

    /** getBigDecimal of a Double column gives the number's own digits, as the ODBC driver does (UCanAccess gives 25 decimals). */
    private Object doubles(ResultSet rs, Method method, Object[] args) throws Throwable {
        Object value = call(rs, method, args, null);
        if (value instanceof BigDecimal && method.getName().equals("getBigDecimal")) {
            int column = args[0] instanceof Integer ? (Integer) args[0] : rs.findColumn((String) args[0]);
            if (rs.getMetaData().getColumnType(column) == Types.DOUBLE) {
                return BigDecimal.valueOf(rs.getDouble(column));
            }
        }
        return value;
    }

    /** The Access text for a table the statement reads or changes that does not exist. */
    private static SQLException error(SQLException e, String sql) {
        Matcher notFound = OBJECT_NOT_FOUND.matcher(String.valueOf(e.getMessage()));
        if (notFound.find()) {
            Matcher table = Pattern.compile("\\b(?:FROM|JOIN|INTO|UPDATE|TABLE)\\s+\\(*\\s*(" + Pattern.quote(notFound.group(1))
                + ")\\b", FLAGS).matcher(sql);
            if (table.find()) {
                return missingTable(table.group(1), e);
            }
        }
        // Any other failure keeps UCanAccess's own message and SQL state. This includes a missing
        // column, or a missing table that the statement does not name after FROM, JOIN, INTO,
        // UPDATE or TABLE. The Access driver would give its own text in those cases.
        return e;
    }

    /** Access's text for a missing table, which the program's data services look for. */
    static SQLException missingTable(String table, SQLException cause) {
        return new SQLException("The database engine cannot find the input table or query '" + table
            + "'. Make sure it exists and that its name is spelled correctly.", "42S02", cause);
    }
}
