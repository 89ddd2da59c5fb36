package hr.taltalix.mjenjacnicaFiskal.model.data.persistence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hr.taltalix.Program;

import io.github.spannm.jackcess.Database;
import io.github.spannm.jackcess.DatabaseBuilder;
import io.github.spannm.jackcess.Relationship;

import java.nio.file.Files;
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

        assertArrayEquals(upgraded, Files.readAllBytes(program.baza.toPath()));
    }
}
