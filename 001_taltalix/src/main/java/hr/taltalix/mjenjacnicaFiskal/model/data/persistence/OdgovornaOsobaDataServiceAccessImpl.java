/*
 * Reads responsible persons from ODGOVORNA_OSOBA left-joined with ODGOVORNA_OSOBA_F, which
 * supplies OIB and the AKTIVAN flag, and writes only to ODGOVORNA_OSOBA_F. The three read methods
 * share one recovery path: when the driver reports ODGOVORNA_OSOBA_F missing, init creates it and
 * the method calls itself to rerun the query. save chooses between UPDATE and INSERT through
 * exists. setConnectionProvider must run before any query. Connections are taken from the provider
 * and never closed here; only statements and result sets are closed through closeSafely.
 */
package hr.taltalix.mjenjacnicaFiskal.model.data.persistence;

import hr.taltalix.common.config.BeanConfigurator;
import hr.taltalix.common.data.ServiceException;
import hr.taltalix.mjenjacnicaFiskal.model.data.OdgovornaOsoba;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OdgovornaOsobaDataServiceAccessImpl implements OdgovornaOsobaDataService {

	private static final Log LOGGER = LogFactory.getLog( OdgovornaOsobaDataServiceAccessImpl.class );
	
	private ConnectionProvider connectionProvider;
	
	/**
	 * Run by init when a read finds the table missing. It holds only the columns this class adds,
	 * keyed by ID, which joins to IDOO.
	 */
	private static final String CREATE_TABLE_OOF = "CREATE TABLE ODGOVORNA_OSOBA_F (ID VARCHAR(5), OIB VARCHAR(11), AKTIVAN BIT)";
	private static final String INSERT_TABLE_OOF = "INSERT INTO ODGOVORNA_OSOBA_F VALUES (?, ?, ?)";
	private static final String UPDATE_TABLE_OOF = "UPDATE ODGOVORNA_OSOBA_F SET OIB = ?, AKTIVAN = ?  WHERE ID = ?";
	/**
	 * Because of the LEFT JOIN, a person without an ODGOVORNA_OSOBA_F row has NULL AKTIVAN and
	 * never matches AKTIVAN = ?. Only persons saved through save can be returned as active.
	 */
	private static final String SELECT_TABLE_OO_AKTIVNE = "SELECT IDOO, IME_PREZIME, OIB, LOZINKA,AKTIVAN FROM ODGOVORNA_OSOBA LEFT JOIN ODGOVORNA_OSOBA_F ON ODGOVORNA_OSOBA.IDOO = ODGOVORNA_OSOBA_F.ID WHERE AKTIVAN = ?";
	/**
	 * Persons without an ODGOVORNA_OSOBA_F row still appear, and getBoolean(5) reads their NULL
	 * AKTIVAN as false.
	 */
	private static final String SELECT_TABLE_OO = "SELECT IDOO, IME_PREZIME, OIB, LOZINKA,AKTIVAN FROM ODGOVORNA_OSOBA LEFT JOIN ODGOVORNA_OSOBA_F ON ODGOVORNA_OSOBA.IDOO = ODGOVORNA_OSOBA_F.ID";
	private static final String SELECT_TABLE_OOF = "SELECT ID, OIB FROM ODGOVORNA_OSOBA_F";
	private static final String SELECT_BY_ID_OO = "SELECT IDOO, IME_PREZIME, OIB, LOZINKA, AKTIVAN   FROM ODGOVORNA_OSOBA LEFT JOIN ODGOVORNA_OSOBA_F ON ODGOVORNA_OSOBA.IDOO = ODGOVORNA_OSOBA_F.ID WHERE ODGOVORNA_OSOBA.IDOO = ?";
	
	private String CHK_OOF = "SELECT ID FROM ODGOVORNA_OSOBA_F WHERE ID = ?";
	
	
	@Override
	public List<OdgovornaOsoba> findAll() {
		Statement statement = null;
		ResultSet rs = null;
		List<OdgovornaOsoba> data = new LinkedList<OdgovornaOsoba>();
		try {
			Connection connection = connectionProvider.getConnection();

			statement = connection.createStatement();

			rs = statement.executeQuery(SELECT_TABLE_OO);

			while (rs.next()) {
				data.add(new OdgovornaOsoba(rs.getString(1), rs.getString(2), rs.getString(3),
						rs.getString(4), rs.getBoolean(5)));
			}
		} catch (Exception e) {
			// Only the missing-table error, recognised by the driver message in English or
			// Croatian wording, leads to recovery. Every other exception is rethrown as a
			// ServiceException.
			if (e.getMessage().contains("cannot find the input table or query 'ODGOVORNA_OSOBA_F'") || e.getMessage().contains("ne može pronaći ulaznu tablicu"))
				init();//tablica ne postoji, kreira se pa se upit ponavlja
			else
				throw new ServiceException(e.getMessage(), e);
			
			// Reruns the whole query after init. This call's finally block closes its own
			// statement and result set after the retry returns.
			return findAll();
		} finally {
			connectionProvider.closeSafely(statement, rs);
		}

		return data;
	}

	@Override
	public OdgovornaOsoba findById(String id) {
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			Connection connection = connectionProvider.getConnection();

			statement = connection.prepareStatement(SELECT_BY_ID_OO);
			statement.setString(1, id);

			rs = statement.executeQuery();

			// Only the first matching row is used. With no row, the method falls through to return
			// null.
			if (rs.next()) {
				return new OdgovornaOsoba(rs.getString(1), rs.getString(2), rs.getString(3),
						rs.getString(4), rs.getBoolean(5));
			}
		} catch (Exception e) {
			if (e.getMessage().contains("cannot find the input table or query 'ODGOVORNA_OSOBA_F'") || e.getMessage().contains("ne može pronaći ulaznu tablicu"))
				init();//tablica ne postoji, kreira se pa se upit ponavlja
			else
				throw new ServiceException(e.getMessage(), e);
			
			return findById(id);
		} finally {
			connectionProvider.closeSafely(statement, rs);
		}

		return null;
	}

	@Override
	public void save(OdgovornaOsoba odgovornaOsoba) {
		// Null input is rejected before any connection is requested.
		if (odgovornaOsoba == null) {
			throw new ServiceException("Prazni podaci");
		}

		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = connectionProvider.getConnection();
			// Works as an upsert keyed on ID: an existing ODGOVORNA_OSOBA_F row is updated,
			// otherwise one is inserted, with parameters bound in different positions. exists has
			// no missing-table recovery, so save throws a ServiceException if the table has not
			// yet been created by a read method.
			if (exists(odgovornaOsoba)) {
				statement = connection.prepareStatement(UPDATE_TABLE_OOF);
				statement.setString(1, odgovornaOsoba.getOib());
				statement.setBoolean(2, odgovornaOsoba.isAktivan());
				statement.setString(3, odgovornaOsoba.getId());
			} else {
				statement = connection.prepareStatement(INSERT_TABLE_OOF);
				statement.setString(1, odgovornaOsoba.getId());
				statement.setString(2, odgovornaOsoba.getOib());
				statement.setBoolean(3, odgovornaOsoba.isAktivan());
			}

			statement.execute();
		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(statement, null);
		}
	}
	
	@Override
	public List<OdgovornaOsoba> findAllAktivne() {

		PreparedStatement statement = null;
		ResultSet rs = null;
		List<OdgovornaOsoba> data = new LinkedList<OdgovornaOsoba>();
		try {
			Connection connection = connectionProvider.getConnection();

			statement = connection.prepareStatement(SELECT_TABLE_OO_AKTIVNE);

			// Binds true, so only persons whose AKTIVAN is set are returned.
			statement.setBoolean(1, true);
			rs = statement.executeQuery();

			while (rs.next()) {
				data.add(new OdgovornaOsoba(rs.getString(1), rs.getString(2), rs.getString(3),
						rs.getString(4), rs.getBoolean(5)));
			}
		} catch (Exception e) {
			if (e.getMessage().contains("cannot find the input table or query 'ODGOVORNA_OSOBA_F'") || e.getMessage().contains("ne može pronaći ulaznu tablicu"))
				init();//tablica ne postoji, kreira se pa se upit ponavlja
			else
				throw new ServiceException(e.getMessage(), e);
			
			return findAllAktivne();
		} finally {
			connectionProvider.closeSafely(statement, rs);
		}

		return data;
	}

	/**
	 * Looks only in ODGOVORNA_OSOBA_F. A person present in ODGOVORNA_OSOBA but never saved here
	 * gives false.
	 */
	public boolean exists(OdgovornaOsoba odgovornaOsoba) {

		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			connection = connectionProvider.getConnection();
			statement = connection.prepareStatement(CHK_OOF);
			statement.setString(1, odgovornaOsoba.getId());
			rs = statement.executeQuery();

			if (rs.next()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(statement, rs);
		}
	}
	
	/**
	 * Issues CREATE TABLE without checking first. Any failure becomes a ServiceException, which
	 * the calling read method lets propagate instead of retrying.
	 */
	public void init() {
		Statement statement = null;
		try {
			Connection connection = connectionProvider.getConnection();

			statement = connection.createStatement();
			statement.execute(CREATE_TABLE_OOF);

		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(statement, null);
		}
	}

	public void setConnectionProvider(ConnectionProvider connectionProvider) {
		this.connectionProvider = connectionProvider;
	}
	
	
	
	/**
	 * Wires the classes by hand for a local run: it loads configuration.properties, gives the
	 * configuration to an Access connection provider, prints every person and then prints findById
	 * for the id M2. A configuration load failure is only printed, so the queries still run
	 * afterwards.
	 */
	public static void main(String[] args) {
		
		PropertiesConfigurationService configurationService = new PropertiesConfigurationService();
		BeanConfigurator beanConfigurator = new BeanConfigurator();
		try {
			beanConfigurator.setPropertiesUrl("configuration.properties");
			configurationService.setBeanConfigurator(beanConfigurator);
			configurationService.afterPropertiesSet();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Mje3AccessConnectionProvider mje3AccessConnectionProvider = new Mje3AccessConnectionProvider();
		mje3AccessConnectionProvider.setConfigurationService(configurationService);
		OdgovornaOsobaDataServiceAccessImpl odgovornaOsobaDataServiceAccess = new OdgovornaOsobaDataServiceAccessImpl();
		
		odgovornaOsobaDataServiceAccess.setConnectionProvider(mje3AccessConnectionProvider);
		
		List<OdgovornaOsoba> list = odgovornaOsobaDataServiceAccess.findAll();
		for (OdgovornaOsoba odgovornaOsoba : list) {
			System.out.println(odgovornaOsoba);
		}
		
		System.out.println("Odgovorna osoba");
		System.out.println(odgovornaOsobaDataServiceAccess.findById("M2"));
	}

}
