package hr.taltalix;

import hr.taltalix.mjenjacnicaFiskal.model.data.PoslovniProstor;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.ConfigurationService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.ConnectionProvider;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.PoslovniProstorDataService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.SerialDataService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.VerzijaDataService;
import hr.taltalix.stubs.office.OfficeDatabase;

import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Date;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Test rule: the program's beans as beans-context.xml wires them, over a new office database (made by
 * the stubs command) in a temporary folder.
 */
public class Program extends ExternalResource {

    private final TemporaryFolder folder = new TemporaryFolder();

    private ClassPathXmlApplicationContext context;

    public File baza;

    @Override
    protected void before() throws Throwable {
        // Created by hand, not as a rule, so it is made before the database and deleted only after
        // the context closes.
        folder.create();
        baza = new File(folder.getRoot(), "MJE3.mdb");
        // The database file must exist before the context is built; its path is set in the
        // configuration straight after.
        OfficeDatabase.create(baza);
        context = new ClassPathXmlApplicationContext("beans-context.xml");
        get(ConfigurationService.class).findConfiguration().setMje3Database(baza.getPath());
    }

    @Override
    protected void after() {
        try {
            // Closed before the folder is deleted, so the database file is not held open.
            connection().close();
        } catch (Exception e) {
            // the database goes with the folder
        }
        // Context first, folder last: the beans may still hold the database until the context
        // closes.
        context.close();
        folder.delete();
    }

    /**
     * Looked up by type. Spring throws if the context has no bean of that type or more than one.
     */
    public <T> T get(Class<T> type) {
        return context.getBean(type);
    }

    public Connection connection() throws Exception {
        return get(ConnectionProvider.class).getConnection();
    }

    /** What the server's prepare() does once the licence is in order: brings the database to the current version. */
    public Program upgraded() {
        get(SerialDataService.class).find();
        get(VerzijaDataService.class).executeAndUpdate();
        return this;
    }

    /**
     * Upgraded, without the office's sample bills of the last hours, and with the premises PP1/1 fiscal
     * from today: only a test's own bookings wait to be fiscalised.
     */
    public Program readyToFiscalise() throws Exception {
        try (Statement statement = connection().createStatement()) {
            // Every booking goes, not only recent ones, so a test's own OfficeDatabase.book rows
            // are the only ones.
            statement.execute("DELETE FROM BLAGAJNICKE_TRANSAKCIJE");
        }
        upgraded();
        PoslovniProstorDataService prostori = get(PoslovniProstorDataService.class);
        PoslovniProstor prostor = prostori.find();
        // PP1 and 1 are values the Prostori form accepts: no special characters and no leading
        // zero.
        prostor.setOznakaPoslovnogProstora("PP1");
        prostor.setOznakaNaplatnogUredaja("1");
        // Today with the current time, so bookings made afterwards with LocalDateTime.now() fall
        // on or after it.
        prostor.setDatumFiskalizacije(new Date());
        prostori.save(prostor);
        return this;
    }
}
