/*
 * Loads the business premises through PoslovniProstorDataService, whose find returns the OIB,
 * house number, postcode and a two-line name read from the office data. The test then sets a
 * premises label and a fiscalisation date, saves both and reads them back.
 */
package hr.taltalix.mjenjacnicaFiskal.model.data.persistence;

import static org.junit.Assert.assertEquals;

import hr.taltalix.Program;
import hr.taltalix.mjenjacnicaFiskal.model.data.PoslovniProstor;

import java.text.SimpleDateFormat;

import org.junit.Rule;
import org.junit.Test;

public class PoslovniProstorDataServiceAccessImplTest {

    @Rule
    public final Program program = new Program();

    @Test
    public void thePremisesAreSeededFromTheOfficeAndSaved() throws Exception {
        PoslovniProstor prostor = program.get(PoslovniProstorDataService.class).find();
        assertEquals("69435151530", prostor.getOib());
        assertEquals("12", prostor.getKucniBroj());
        assertEquals("10000", prostor.getBrojPoste());
        assertEquals("Mjenjačnica Primjer d.o.o.\nPoslovnica Ilica", prostor.getNaziv());
        prostor.setOznakaPoslovnogProstora("PP1");
        prostor.setDatumFiskalizacije(new SimpleDateFormat("dd.MM.yyyy").parse("01.03.2024"));
        program.get(PoslovniProstorDataService.class).save(prostor);

        PoslovniProstor saved = program.get(PoslovniProstorDataService.class).find();
        assertEquals("PP1", saved.getOznakaPoslovnogProstora());
        // The date is compared as dd.MM.yyyy text, so only the day has to survive the round trip,
        // not the time of day.
        assertEquals("01.03.2024", new SimpleDateFormat("dd.MM.yyyy").format(saved.getDatumFiskalizacije()));
    }
}
