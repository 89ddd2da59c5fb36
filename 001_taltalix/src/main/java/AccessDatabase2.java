/*
 * Connects to a database file through the JDBC-ODBC bridge, reads every row of MJENJACNICA, prints
 * each column's name, type name and display size, then prints the tenth column of each row, all in
 * one sequence inside main.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Locale;

public class AccessDatabase2 {
    public static void main(String[] args) {
        try {
            Locale locale = new Locale("hr_HR");
            Locale.setDefault(Locale.GERMAN);

            // Loading the bridge driver class registers it so DriverManager can resolve the
            // jdbc:odbc URL below.
            Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
            Connection con = DriverManager.getConnection("jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};DBQ=C:\\Program Files\\MJE3\\MJE3.mdb;", "mje3", "<db-password>");
            //create a statement
            Statement statement = con.createStatement();




            ResultSet resultSet = statement.executeQuery("SELECT * FROM MJENJACNICA");
            ResultSetMetaData metaData = resultSet.getMetaData();
            int columnCount = metaData.getColumnCount();
            // Metadata indexes are 1-based, so this reports the table owning the second column.
            System.out.println("Table Name : "+metaData.getTableName(2));
            System.out.println("Field  \tDataType");

            // The loop counts from 0, so each call adds 1; for example, i = 0 reads column 1.
            for (int i = 0; i < columnCount; i++) {
                /* Get the column name */
                System.out.print(metaData.getColumnName(i+1)+"  \t");
                System.out.print(metaData.getColumnTypeName(i+1)+"  \t");
                System.out.println(metaData.getColumnDisplaySize(i+1));
            }

            while (resultSet.next()) {
                // If the result has fewer than ten columns this throws, ending the run in the
                // catch below.
                System.out.println(resultSet.getString(10));
            }


        }catch(Exception e){
            // Any failure while connecting, querying or reading is printed here and main returns.
            System.out.println(e);
        }
    }

}
