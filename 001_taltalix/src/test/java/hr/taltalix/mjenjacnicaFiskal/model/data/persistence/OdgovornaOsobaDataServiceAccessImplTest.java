package hr.taltalix.mjenjacnicaFiskal.model.data.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import hr.taltalix.mjenjacnicaFiskal.model.data.OdgovornaOsoba;

import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OdgovornaOsobaDataServiceAccessImplTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TestDatabase db;

    @After
    public void close() throws Exception {
        db.close();
    }

    @Test
    public void theOfficePersonsAreReadAndTheirOibAndActiveFlagSaved() throws Exception {
        db = new TestDatabase(folder.getRoot());

        List<OdgovornaOsoba> osobe = db.odgovornaOsobaDataService.findAll();
        assertEquals(3, osobe.size());
        assertFalse(osobe.get(1).isAktivan());
        OdgovornaOsoba ana = db.odgovornaOsobaDataService.findById("M1");
        assertEquals("Ana Anić", ana.getIme());
        ana.setOib("12345678903");
        ana.setAktivan(true);
        db.odgovornaOsobaDataService.save(ana);
        ana.setOib("98765432106");
        db.odgovornaOsobaDataService.save(ana);

        List<OdgovornaOsoba> aktivne = db.odgovornaOsobaDataService.findAllAktivne();
        assertEquals(1, aktivne.size());
        assertEquals("M1", aktivne.get(0).getId());
        assertEquals("98765432106", aktivne.get(0).getOib());
    }
}
