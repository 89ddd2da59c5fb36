package hr.taltalix.mjenjacnicaFiskal.model.data.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hr.taltalix.common.data.ServiceException;
import hr.taltalix.mjenjacnicaFiskal.model.data.PoslovniProstor;
import hr.taltalix.mjenjacnicaFiskal.model.data.Racun;
import hr.taltalix.stubs.office.OfficeDatabase;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RacunDataServiceAccessImplTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TestDatabase db;

    /** An upgraded database whose premises are fiscalised from two days ago, so the office's sample bills count. */
    @Before
    public void fiscalisedDatabase() throws Exception {
        db = new TestDatabase(folder.getRoot()).upgraded();
        PoslovniProstor prostor = db.poslovniProstorDataService.find();
        prostor.setDatumFiskalizacije(new Date(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L));
        db.poslovniProstorDataService.save(prostor);
    }

    @After
    public void close() throws Exception {
        db.close();
    }

    private Racun bookAndFindLastOne() throws Exception {
        String serijskiBroj = OfficeDatabase.book(db.connectionProvider.getConnection(), "P", LocalDateTime.now(),
            new BigDecimal("20"), "USD", new BigDecimal("0.90"), "M2");
        List<Racun> racuni = db.racunDataService.findLastOne();
        assertEquals(1, racuni.size());
        assertEquals(serijskiBroj, racuni.get(0).getSerijskiBroj());
        return racuni.get(0);
    }

    @Test
    public void findLastOneNumbersANewTransactionWithTheNextBrRacuna() throws Exception {
        assertTrue(db.racunDataService.findLastOne().isEmpty()); // numbers the earlier sample bills, none of them new
        String godina = String.valueOf(LocalDateTime.now().getYear());
        long numbered = db.racunDataService.findAll().stream().filter(r -> godina.equals(r.getGodina())).count();

        Racun racun = bookAndFindLastOne();

        assertEquals(String.valueOf(numbered + 1), racun.getRedniBrojRacuna());
        assertEquals(0, new BigDecimal("18").compareTo(racun.getNetto()));
        assertEquals("G", racun.getNacinPlacanja());
        assertEquals("Marko Marić", racun.getOdgovornaOsoba().getIme());
        assertEquals(racun.getRedniBrojRacuna(), db.racunDataService.findBySerial(racun.getSerijskiBroj()).getRedniBrojRacuna());
    }

    /** Access counts DateDiff('d') in calendar days, and Format() hours go to 24. */
    @Test
    public void findByDateListsALateBillUnderItsOwnDay() throws Exception {
        LocalDateTime lateYesterday = LocalDate.now().minusDays(1).atTime(23, 30);
        String serijskiBroj = OfficeDatabase.book(db.connectionProvider.getConnection(), "O", lateYesterday,
            new BigDecimal("10"), "USD", new BigDecimal("0.90"), "M1");
        db.racunDataService.findLastOne();

        Racun racun = db.racunDataService.findByDate(day(lateYesterday)).stream()
            .filter(r -> r.getSerijskiBroj().equals(serijskiBroj)).findFirst().get();
        assertEquals(Date.from(lateYesterday.atZone(ZoneId.systemDefault()).toInstant()), racun.getDatumVrijeme());
        assertTrue(db.racunDataService.findByDate(day(LocalDateTime.now())).stream()
            .noneMatch(r -> r.getSerijskiBroj().equals(serijskiBroj)));
    }

    private static Date day(LocalDateTime time) {
        return Date.from(time.toLocalDate().atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    @Test
    public void provjeraPrijeFiskalizacijeRefusesABillWhoseNumberingIsBroken() throws Exception {
        Racun racun = bookAndFindLastOne();
        db.racunDataService.provjeraPrijeFiskalizacije(racun);

        racun.setRedniBrojRacuna(String.valueOf(Integer.parseInt(racun.getRedniBrojRacuna()) + 1));
        try {
            db.racunDataService.provjeraPrijeFiskalizacije(racun);
            fail();
        } catch (ServiceException e) {
            assertEquals("Račun ne postoji! Ponovno pokrenite aplikaciju! ", e.getMessage());
        }
    }
}
