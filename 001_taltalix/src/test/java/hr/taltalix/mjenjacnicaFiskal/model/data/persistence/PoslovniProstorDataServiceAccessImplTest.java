package hr.taltalix.mjenjacnicaFiskal.model.data.persistence;

import static org.junit.Assert.assertEquals;

import hr.taltalix.mjenjacnicaFiskal.model.data.PoslovniProstor;

import java.text.SimpleDateFormat;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PoslovniProstorDataServiceAccessImplTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TestDatabase db;

    @After
    public void close() throws Exception {
        db.close();
    }

    @Test
    public void thePremisesAreSeededFromTheOfficeAndSaved() throws Exception {
        db = new TestDatabase(folder.getRoot());

        PoslovniProstor prostor = db.poslovniProstorDataService.find();
        assertEquals("69435151530", prostor.getOib());
        assertEquals("12", prostor.getKucniBroj());
        assertEquals("10000", prostor.getBrojPoste());
        assertEquals("Mjenjačnica Primjer d.o.o.\nPoslovnica Ilica", prostor.getNaziv());
        prostor.setOznakaPoslovnogProstora("PP1");
        prostor.setDatumFiskalizacije(new SimpleDateFormat("dd.MM.yyyy").parse("01.03.2024"));
        db.poslovniProstorDataService.save(prostor);

        PoslovniProstor saved = db.poslovniProstorDataService.find();
        assertEquals("PP1", saved.getOznakaPoslovnogProstora());
        assertEquals("01.03.2024", new SimpleDateFormat("dd.MM.yyyy").format(saved.getDatumFiskalizacije()));
    }
}
