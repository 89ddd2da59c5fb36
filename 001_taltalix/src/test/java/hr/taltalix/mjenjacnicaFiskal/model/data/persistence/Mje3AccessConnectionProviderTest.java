/*
 * Empties the dummy table through the first connection and then asks for a connection again. The
 * test passes if the provider hands back the same connection or has closed the first one, so an
 * empty dummy table never leaves two connections open.
 */
package hr.taltalix.mjenjacnicaFiskal.model.data.persistence;

import static org.junit.Assert.assertTrue;

import hr.taltalix.Program;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.Rule;
import org.junit.Test;

public class Mje3AccessConnectionProviderTest {

    @Rule
    public final Program program = new Program();

    @Test
    public void anEmptyDummyTableLeavesNoSecondConnectionOpen() throws Exception {
        Connection first = program.connection();
        try (Statement statement = first.createStatement()) {
            statement.execute("DELETE FROM dummy");
        }

        Connection second = program.connection();

        assertTrue(second == first || first.isClosed());
    }
}
