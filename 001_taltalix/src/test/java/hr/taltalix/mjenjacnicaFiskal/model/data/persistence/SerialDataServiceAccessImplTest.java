/*
 * Reads the licence row through SerialDataService: on first find its key comes from the office
 * password and its value is null. The test stores a value and finds it again on the next read.
 */
package hr.taltalix.mjenjacnicaFiskal.model.data.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import hr.taltalix.Program;
import hr.taltalix.mjenjacnicaFiskal.model.data.Serial;

import org.junit.Rule;
import org.junit.Test;

public class SerialDataServiceAccessImplTest {

    @Rule
    public final Program program = new Program();

    @Test
    public void theLicenceRowIsSeededWithTheOfficePasswordAndSaved() throws Exception {
        Serial serial = program.get(SerialDataService.class).find();
        assertEquals("lozinka1", serial.getKey());
        assertNull(serial.getValue());
        serial.setValue("upisano");
        program.get(SerialDataService.class).save(serial);

        assertEquals("upisano", program.get(SerialDataService.class).find().getValue());
    }
}
