package hr.taltalix.mjenjacnicaFiskal.model.data.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import hr.taltalix.mjenjacnicaFiskal.model.data.Serial;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SerialDataServiceAccessImplTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TestDatabase db;

    @After
    public void close() throws Exception {
        db.close();
    }

    @Test
    public void theLicenceRowIsSeededWithTheOfficePasswordAndSaved() throws Exception {
        db = new TestDatabase(folder.getRoot());

        Serial serial = db.serialDataService.find();
        assertEquals("lozinka1", serial.getKey());
        assertNull(serial.getValue());
        serial.setValue("upisano");
        db.serialDataService.save(serial);

        assertEquals("upisano", db.serialDataService.find().getValue());
    }
}
