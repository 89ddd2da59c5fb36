/*
 * Reads the office database's persons through OdgovornaOsobaDataService, then saves an OIB and an
 * active flag for M1 twice. The sample data must hold three persons, with the second inactive. At
 * the end the active list must hold only M1, carrying the OIB from the second save.
 */
package hr.taltalix.mjenjacnicaFiskal.model.data.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import hr.taltalix.Program;
import hr.taltalix.mjenjacnicaFiskal.model.data.OdgovornaOsoba;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;

public class OdgovornaOsobaDataServiceAccessImplTest {

    @Rule
    public final Program program = new Program();

    @Test
    public void theOfficePersonsAreReadAndTheirOibAndActiveFlagSaved() throws Exception {
        List<OdgovornaOsoba> osobe = program.get(OdgovornaOsobaDataService.class).findAll();
        assertEquals(3, osobe.size());
        assertFalse(osobe.get(1).isAktivan());
        OdgovornaOsoba ana = program.get(OdgovornaOsobaDataService.class).findById("M1");
        assertEquals("Ana Anić", ana.getIme());
        ana.setOib("12345678903");
        ana.setAktivan(true);
        program.get(OdgovornaOsobaDataService.class).save(ana);
        // This second save must update the stored row rather than add another, otherwise the
        // active list would hold two entries.
        ana.setOib("98765432106");
        program.get(OdgovornaOsobaDataService.class).save(ana);

        List<OdgovornaOsoba> aktivne = program.get(OdgovornaOsobaDataService.class).findAllAktivne();
        assertEquals(1, aktivne.size());
        assertEquals("M1", aktivne.get(0).getId());
        assertEquals("98765432106", aktivne.get(0).getOib());
    }
}
