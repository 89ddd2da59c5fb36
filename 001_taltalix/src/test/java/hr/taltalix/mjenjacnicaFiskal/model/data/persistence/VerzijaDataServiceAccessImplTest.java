/*
 * Tests the schema upgrade of VerzijaDataService. The first test upgrades a new database and
 * inspects it with Jackcess: column counts, primary and unique indexes, and the two relationships
 * of the fiscal tables. It then runs executeAndUpdate again and requires the file to stay byte for
 * byte the same. The second test sets the version to 1.6 with every sample bill numbered 1, then
 * runs the 1.7 step. That step must give repeated numbers within a year distinct POPRAVAK values
 * before the upgrade continues to 2.6.
 */
package hr.taltalix.mjenjacnicaFiskal.model.data.persistence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hr.taltalix.Program;
import hr.taltalix.mjenjacnicaFiskal.model.data.Verzija;

import io.github.spannm.jackcess.Database;
import io.github.spannm.jackcess.DatabaseBuilder;
import io.github.spannm.jackcess.Relationship;

import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;

public class VerzijaDataServiceAccessImplTest {

    @Rule
    public final Program program = new Program();

    @Test
    public void aFreshDatabaseIsBroughtTo26AndASecondRunChangesNothing() throws Exception {
        program.upgraded();

        assertTrue(program.get(VerzijaDataService.class).test(), program.get(VerzijaDataService.class).test().startsWith("Verzija 2.6"));
        // The file is opened read-only and closed before its bytes are read, so the inspection
        // leaves it exactly as the upgrade wrote it.
        try (Database file = new DatabaseBuilder(program.baza).withReadOnly(true).open()) {
            assertEquals(10, file.getTable("BLAGAJNICKE_TRANSAKCIJE_F").getColumnCount());
            assertEquals(9, file.getTable("BLAGAJNICKE_TRANSAKCIJE_L").getColumnCount());
            assertEquals("BTF_PK", file.getTable("BLAGAJNICKE_TRANSAKCIJE_F").getPrimaryKeyIndex().getName());
            assertTrue(file.getTable("BLAGAJNICKE_TRANSAKCIJE_F").getIndex("BTF_UK").isUnique());
            assertEquals("PPF_PK", file.getTable("POSLOVNI_PROSTOR_F").getPrimaryKeyIndex().getName());
            Set<String> relationships = new TreeSet<>();
            for (Relationship relationship : file.getRelationships()) {
                relationships.add(relationship.getName());
            }
            assertEquals("[BTF_BT_FK, OOF_OO_FK]", relationships.toString());
        }
        byte[] upgraded = Files.readAllBytes(program.baza.toPath());

        program.get(VerzijaDataService.class).executeAndUpdate();

        // A second run must leave the file untouched; equal bytes are the proof.
        assertArrayEquals(upgraded, Files.readAllBytes(program.baza.toPath()));
    }

    /** A database of version 1.6 whose bills of this year (the office's samples) all have number 1. */
    @Test
    public void billNumbersRepeatedInAYearAfter2013GetDistinctPopravakAndTheUpgradeReaches26() throws Exception {
        // Run first so that the fiscal tables exist before the INSERT below writes to them.
        program.get(OdgovornaOsobaDataService.class).findAll();
        program.get(RacunDataService.class).findAll();
        try (Statement statement = program.connection().createStatement()) {
            // Copies every office transaction into the fiscal table with bill number '1', so the
            // bills within each year share a single number.
            statement.execute("INSERT INTO BLAGAJNICKE_TRANSAKCIJE_F (SERIJSKI_BROJ, GODINA_TRANSAKCIJE, STORNO, BR_RACUNA)"
                + " SELECT SERIJSKI_BROJ, GODINA_TRANSAKCIJE, FALSE, '1' FROM BLAGAJNICKE_TRANSAKCIJE");
        }
        VerzijaDataServiceAccessImpl verzija = program.get(VerzijaDataServiceAccessImpl.class);
        verzija.init();
        verzija.save(new Verzija(1.6));

        // The version is set to 1.6 by hand, so verzija17 starts from the state it is meant to
        // repair.
        verzija.verzija17(new Verzija(1.6));

        // Any group of the same number, year and POPRAVAK with more than one row would mean a
        // duplicate survived the step.
        try (Statement statement = program.connection().createStatement(); ResultSet rs = statement.executeQuery(
                "SELECT BR_RACUNA FROM BLAGAJNICKE_TRANSAKCIJE_F GROUP BY BR_RACUNA, GODINA_TRANSAKCIJE, POPRAVAK HAVING COUNT(*) > 1")) {
            assertFalse(rs.next());
        }
        program.upgraded();
        assertTrue(verzija.test().startsWith("Verzija 2.6"));
    }
}
