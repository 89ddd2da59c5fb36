/*
 * Exercises RacunDataService on an upgraded database whose premises count as fiscalised from two
 * days ago. bookAndFindLastOne books a transaction in the office tables and expects findLastOne to
 * return exactly that one new bill. The tests cover numbering with the year's next number,
 * recreating missing bill tables, listing a bill booked late in the evening under its own day, and
 * the check before fiscalisation rejecting a bill whose number was changed.
 */
package hr.taltalix.mjenjacnicaFiskal.model.data.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hr.taltalix.Program;
import hr.taltalix.common.data.ServiceException;
import hr.taltalix.mjenjacnicaFiskal.model.data.FiskalLog;
import hr.taltalix.mjenjacnicaFiskal.model.data.PoslovniProstor;
import hr.taltalix.mjenjacnicaFiskal.model.data.Racun;
import hr.taltalix.stubs.office.OfficeDatabase;

import java.math.BigDecimal;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class RacunDataServiceAccessImplTest {

    @Rule
    public final Program program = new Program();

    /** An upgraded database whose premises are fiscalised from two days ago, so the office's sample bills count. */
    @Before
    public void fiscalisedDatabase() throws Exception {
        program.upgraded();
        PoslovniProstor prostor = program.get(PoslovniProstorDataService.class).find();
        // Two days in milliseconds is 2 * 24 * 3600 * 1000 = 172800000; the long literal keeps the
        // product in long arithmetic.
        prostor.setDatumFiskalizacije(new Date(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L));
        program.get(PoslovniProstorDataService.class).save(prostor);
    }

    private Racun bookAndFindLastOne() throws Exception {
        // 20 USD at 0.90 gives the netto of 18 that the numbering test checks, booked under
        // operator M2.
        String serijskiBroj = OfficeDatabase.book(program.connection(), "P", LocalDateTime.now(),
            new BigDecimal("20"), "USD", new BigDecimal("0.90"), "M2");
        List<Racun> racuni = program.get(RacunDataService.class).findLastOne();
        // findLastOne has to return only the transaction booked just now, never older ones.
        assertEquals(1, racuni.size());
        assertEquals(serijskiBroj, racuni.get(0).getSerijskiBroj());
        return racuni.get(0);
    }

    @Test
    public void findLastOneNumbersANewTransactionWithTheNextBrRacuna() throws Exception {
        assertTrue(program.get(RacunDataService.class).findLastOne().isEmpty()); // numbers the earlier sample bills, none of them new
        String godina = String.valueOf(LocalDateTime.now().getYear());
        // Counts the bills already numbered in the current year. If four sample bills carry this
        // year, the new bill must be numbered "5", so numbers run on without gaps within a year.
        long numbered = program.get(RacunDataService.class).findAll().stream().filter(r -> godina.equals(r.getGodina())).count();

        Racun racun = bookAndFindLastOne();

        assertEquals(String.valueOf(numbered + 1), racun.getRedniBrojRacuna());
        assertEquals(0, new BigDecimal("18").compareTo(racun.getNetto()));
        // The booked transaction comes back with payment method G and the name of operator M2
        // attached.
        assertEquals("G", racun.getNacinPlacanja());
        assertEquals("Marko Marić", racun.getOdgovornaOsoba().getIme());
        // findBySerial has to read back the same number, which shows that it was stored and not
        // only set on the returned object.
        assertEquals(racun.getRedniBrojRacuna(), program.get(RacunDataService.class).findBySerial(racun.getSerijskiBroj()).getRedniBrojRacuna());
    }

    /** With the bill tables gone (their relationship first, as Access asks), initOnError makes them for numbered bills and their log. */
    @Test
    public void billTablesMadeWhenMissingTakeANumberedBillAndItsLog() throws Exception {
        try (Statement statement = program.connection().createStatement()) {
            statement.execute("ALTER TABLE BLAGAJNICKE_TRANSAKCIJE_F DROP CONSTRAINT BTF_BT_FK");
            statement.execute("DROP TABLE BLAGAJNICKE_TRANSAKCIJE_L");
            statement.execute("DROP TABLE BLAGAJNICKE_TRANSAKCIJE_F");
        }
        // The first call after the drop finds no bill tables; it must return an empty list instead
        // of failing, and the tables then exist for the steps below.
        assertTrue(program.get(RacunDataService.class).findAllNefiskalizirani().isEmpty());

        Racun racun = bookAndFindLastOne();
        // The log row refers to the bill by serial number and year and carries the bill's netto.
        program.get(RacunDataService.class).saveLog(new FiskalLog(racun.getSerijskiBroj(), racun.getGodina(), false, "1",
            new Date(), new Date(), null, "FISKALIZIRAN", racun.getNetto()));

        assertEquals(racun.getRedniBrojRacuna(), program.get(RacunDataService.class).findBySerial(racun.getSerijskiBroj()).getRedniBrojRacuna());
        // Exactly one log row dated today shows that the recreated log table accepts rows.
        assertEquals(1, program.get(RacunDataService.class).findLogByDate(new Date()).size());
    }

    /** Access counts DateDiff('d') in calendar days, and Format() hours go to 24. */
    @Test
    public void findByDateListsALateBillUnderItsOwnDay() throws Exception {
        // Half an hour before midnight is where a day count or an hour format that is off by hours
        // would move the bill onto today.
        LocalDateTime lateYesterday = LocalDate.now().minusDays(1).atTime(23, 30);
        String serijskiBroj = OfficeDatabase.book(program.connection(), "O", lateYesterday,
            new BigDecimal("10"), "USD", new BigDecimal("0.90"), "M1");
        // Called for its numbering, so that the transaction booked above exists as a bill when
        // findByDate runs.
        program.get(RacunDataService.class).findLastOne();

        Racun racun = program.get(RacunDataService.class).findByDate(day(lateYesterday)).stream()
            .filter(r -> r.getSerijskiBroj().equals(serijskiBroj)).findFirst().get();
        // The stored time must come back unchanged to the millisecond when read in the system
        // zone.
        assertEquals(Date.from(lateYesterday.atZone(ZoneId.systemDefault()).toInstant()), racun.getDatumVrijeme());
        assertTrue(program.get(RacunDataService.class).findByDate(day(LocalDateTime.now())).stream()
            .noneMatch(r -> r.getSerijskiBroj().equals(serijskiBroj)));
    }

    private static Date day(LocalDateTime time) {
        // Start of the given time's day in the system zone, which is the form of date the
        // findByDate calls here pass in.
        return Date.from(time.toLocalDate().atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    @Test
    public void provjeraPrijeFiskalizacijeRefusesABillWhoseNumberingIsBroken() throws Exception {
        Racun racun = bookAndFindLastOne();
        program.get(RacunDataService.class).provjeraPrijeFiskalizacije(racun);

        // Raising the number by one, for example from 5 to 6, gives a bill the database does not
        // hold under that number.
        racun.setRedniBrojRacuna(String.valueOf(Integer.parseInt(racun.getRedniBrojRacuna()) + 1));
        try {
            program.get(RacunDataService.class).provjeraPrijeFiskalizacije(racun);
            fail();
        } catch (ServiceException e) {
            // The service throws this exact message, including the trailing space.
            assertEquals("Račun ne postoji! Ponovno pokrenite aplikaciju! ", e.getMessage());
        }
    }
}
