package hr.taltalix.mjenjacnicaFiskal.model.data.persistence;

import hr.taltalix.mjenjacnicaFiskal.model.data.Configuration;
import hr.taltalix.stubs.office.OfficeDatabase;

import java.io.File;
import java.sql.SQLException;

/**
 * A new office database (made by the stubs command) in a folder, with the data services wired to it
 * as the program wires them: one Mje3AccessConnectionProvider over the configuration's mje3Database.
 */
class TestDatabase {

    final File file;
    final Configuration configuration = new Configuration();
    final Mje3AccessConnectionProvider connectionProvider = new Mje3AccessConnectionProvider();
    final OdgovornaOsobaDataServiceAccessImpl odgovornaOsobaDataService = new OdgovornaOsobaDataServiceAccessImpl();
    final PoslovniProstorDataServiceAccessImpl poslovniProstorDataService = new PoslovniProstorDataServiceAccessImpl();
    final SerialDataServiceAccessImpl serialDataService = new SerialDataServiceAccessImpl();
    final RacunDataServiceAccessImpl racunDataService = new RacunDataServiceAccessImpl();
    final VerzijaDataServiceAccessImpl verzijaDataService = new VerzijaDataServiceAccessImpl();

    TestDatabase(File folder) throws SQLException {
        file = new File(folder, "MJE3.mdb");
        OfficeDatabase.create(file);
        configuration.setMje3Database(file.getPath());
        ConfigurationService configurationService = () -> configuration;
        connectionProvider.setConfigurationService(configurationService);
        odgovornaOsobaDataService.setConnectionProvider(connectionProvider);
        poslovniProstorDataService.setConnectionProvider(connectionProvider);
        serialDataService.setConnectionProvider(connectionProvider);
        racunDataService.setConnectionProvider(connectionProvider);
        racunDataService.setOdgovornaOsobaDataService(odgovornaOsobaDataService);
        racunDataService.setPoslovniProstorDataService(poslovniProstorDataService);
        racunDataService.setConfigurationService(configurationService);
        verzijaDataService.setConnectionProvider(connectionProvider);
        verzijaDataService.setOdgovornaOsobaDataService(odgovornaOsobaDataService);
        verzijaDataService.setPoslovniProstorDataService(poslovniProstorDataService);
        verzijaDataService.setRacunDataService(racunDataService);
        verzijaDataService.setSerialDataService(serialDataService);
    }

    /** What the server's prepare() does once the licence is in order: brings the database to the current version. */
    TestDatabase upgraded() {
        serialDataService.find();
        verzijaDataService.executeAndUpdate();
        return this;
    }

    void close() throws Exception {
        connectionProvider.getConnection().close();
    }
}
