/*
 * Reads and writes the business-premises record kept in table POSLOVNI_PROSTOR_F, using a
 * ConnectionProvider that must be set through the setter before any call. find reads the table;
 * when the table is missing it calls init, which creates the table, fills a first record from the
 * MJENJACNICA master row and saves it, and then find calls itself again. Tables created before the
 * NAZIV column are upgraded by getNazivPoslovnogProstora, which adds the four newer columns and
 * saves a name built from the master data. save picks UPDATE when the table holds any row and
 * INSERT otherwise, and the UPDATE has no WHERE clause, so the table is handled as one record.
 */
package hr.taltalix.mjenjacnicaFiskal.model.data.persistence;

import hr.taltalix.common.config.BeanConfigurator;
import hr.taltalix.common.data.ServiceException;
import hr.taltalix.mjenjacnicaFiskal.model.data.Mjenjacnica;
import hr.taltalix.mjenjacnicaFiskal.model.data.PoslovniProstor;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * PoslovniProstor podak.
 *
 */
public class PoslovniProstorDataServiceAccessImpl implements PoslovniProstorDataService {
	
	/** Logger. */
	private static final Log LOGGER = LogFactory.getLog(PoslovniProstorDataServiceAccessImpl.class);
	
	/** Dohvacanje povezivanja baze. */
	private ConnectionProvider connectionProvider;
	
	/** Create table podaci o poslovnom prostoru. */
	private static final String CREATE_TABLE_PPF = "CREATE TABLE POSLOVNI_PROSTOR_F (" +
															 "OIB VARCHAR(11), " +
															 "OZNAKA_POSLOVNOG_PROSTORA VARCHAR(11), " +
															 "OZNAKA_NAPLATNOG_UREDAJA VARCHAR(20), " +
														 	 "ULICA  VARCHAR(100), " +
														 	 "KUCNI_BROJ  VARCHAR(4), " +
														 	 "BR_POSTE  VARCHAR(12), " +
														 	 "NASELJE  VARCHAR(35), " +
														 	 "RADNO_VRIJEME  VARCHAR(250), " +
														 	 "DAT_PRIMJENE DATE, " +
														 	 "NAZIV  VARCHAR(250), " +
														 	 "KUCNI_BROJ_DODATAK VARCHAR(4), " +                                                      
	                                                         "PODNOZJE VARCHAR(250), " +
	                                                         "DAT_FISKALIZACIJE DATE" +
														 	 ")"; 
	
	/** Upit za dodavanje novih stupaca u tablicu POSLOVNI_PROSTOR_F. */
	private static final String ALTER_TABLE_PPF = "ALTER TABLE POSLOVNI_PROSTOR_F " +
	                                                  "ADD NAZIV VARCHAR(250), "  +
	                                                  "KUCNI_BROJ_DODATAK VARCHAR(4), " +
	                                                  "PODNOZJE VARCHAR(250), " +
	                                                  "DAT_FISKALIZACIJE DATE";
	
	/** Dohvati maticne podatke. */
	private String SELECT_MATICNI_BR = "SELECT " +
												" MATICNI_BROJ, " +
												"NAZIV1, " +
												"NAZIV2, " +
												"NAZIV_BANKE, " +
												"PBR_I_MJESTO, " +
												"ULICA_I_BROJ, " +
												"IME_PRINTERA " +
												"FROM MJENJACNICA";
	
	/** Upiti za insert. */
	private static final String INSERT_TABLE_PPF = "INSERT INTO POSLOVNI_PROSTOR_F VALUES ("
			                                 + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?"
			                                 + ")";
	
	/** Upit za azuriranje tablice POSLOVNI_PROSTOR_F. */
    private static final String UPDATE_TABLE_PPF = "UPDATE POSLOVNI_PROSTOR_F SET "
                                                 + "OIB = ?, "
			                                     + "OZNAKA_POSLOVNOG_PROSTORA = ?, "
                                                 + "OZNAKA_NAPLATNOG_UREDAJA = ?, "
                                                 + "ULICA = ?, "
                                                 + "KUCNI_BROJ = ?, "
                                                 + "BR_POSTE = ?, "
                                                 + "NASELJE = ?, "
                                                 + "RADNO_VRIJEME = ?, "
                                                 + "DAT_PRIMJENE = ?, "
                                                 + "NAZIV = ?, "
                                                 + "KUCNI_BROJ_DODATAK = ?, "
                                                 + "PODNOZJE = ?, "
                                                 + "DAT_FISKALIZACIJE = ?";
	
	/** Upiti za select iz tablice POSLOVNI_PROSTOR_F. */
	private static final String SELECT_TABLE_PPF  = "SELECT * FROM POSLOVNI_PROSTOR_F";
	
	// Provjera prema zapisanim racunima.
	private String CHK_POSTOJE_RACUNI = "SELECT BR_RACUNA FROM BLAGAJNICKE_TRANSAKCIJE_F " +
											"WHERE BR_RACUNA IS NOT NULL";
	

	/** {@inheritDoc}. */
	public PoslovniProstor find() {
		Statement statement = null;
		ResultSet rs = null;
		PoslovniProstor data = new PoslovniProstor();
		// Set when the row has fewer than ten columns, meaning NAZIV and KUCNI_BROJ_DODATAK do not
		// exist yet; the columns are added only after the read statement is closed.
		boolean initNaziv = false;
		try {
			Connection connection = connectionProvider.getConnection();
			statement = connection.createStatement();
			rs = statement.executeQuery(SELECT_TABLE_PPF);
			// Every row overwrites the same object, so with several rows the last one wins; with
			// no rows an empty PoslovniProstor is returned.
			while (rs.next()) {
				data.setOib(rs.getString(1));
				data.setOznakaPoslovnogProstora(rs.getString(2));
				data.setOznakaNaplatnogUredaja(rs.getString(3));
				data.setUlica(rs.getString(4));
				data.setKucniBroj(rs.getString(5));
				data.setBrojPoste(rs.getString(6));
				data.setNaselje(rs.getString(7));
				data.setRadnoVrijeme(rs.getString(8));
				data.setDatumPocetkaPrimjene(rs.getDate(9));

				// The column count shows which schema version the table has: 9 columns is the
				// oldest form, 12 lacks only DAT_FISKALIZACIJE, and 13 is the current
				// CREATE_TABLE_PPF layout.
				if(rs.getMetaData().getColumnCount() >= 10) {
					data.setNaziv(rs.getString(10));
					data.setKucniBrojDodatak(rs.getString(11));
				} else {
				    initNaziv = true;
				}
				
				if(rs.getMetaData().getColumnCount() >= 12) {
                    data.setPodnozje(rs.getString(12));
                }

				if(rs.getMetaData().getColumnCount() >= 13) {
                    data.setDatumFiskalizacije(rs.getDate(13));
                } else {
                    //Migrate data on old data schema. Set fiscalization date to date of application of this poslovni prostor
                    data.setDatumFiskalizacije(data.getDatumPocetkaPrimjene());
                }
			}
		} catch (Exception e) {
			// A missing table is recognised only by the driver's message text, in English or
			// Croatian; any other failure is wrapped and rethrown.
			if (e.getMessage().contains("cannot find the input table or query 'POSLOVNI_PROSTOR_F'") ||
			        e.getMessage().contains("ne može pronaći ulaznu tablicu")) {
				init();
			} else {
			    throw new ServiceException(e.getMessage(), e);
			}
			// The recursive call reads the row that init has just saved. The return value is
			// evaluated before the outer finally closes this statement.
			return find();
		} finally {
			connectionProvider.closeSafely(statement, rs);
		}
		
		if(initNaziv) {
		    // getNazivPoslovnogProstora also saves the record, so the upgraded name is stored, not
		    // just returned.
		    data.setNaziv(getNazivPoslovnogProstora(data));
		}
		
		return data;
	}
	
	/**
	 * Dodaje nove stupce u tablicu i sprema pocetni naziv poslovnog prostora.
	 */
	public String getNazivPoslovnogProstora(PoslovniProstor poslovniProstor) {

	    Connection connection = null;
        PreparedStatement statement = null;
        
        try {
            connection = connectionProvider.getConnection();
            // Adds NAZIV, KUCNI_BROJ_DODATAK, PODNOZJE and DAT_FISKALIZACIJE in a single
            // statement, bringing a 9-column table up to the 13 columns that save binds.
            statement = connection.prepareStatement(ALTER_TABLE_PPF);
            statement.execute();
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        } finally {
            connectionProvider.closeSafely(statement, null);
        }
        
        String naziv = getInitNazivPoslovnogProstora();
        poslovniProstor.setNaziv(naziv);
    	// Writes all thirteen fields, including any values find read into this object from the old
    	// columns.
    	save(poslovniProstor);

		return naziv;
	}

	/**
	 * @return naziv poslovnog prostora iz naziva, default ako treba.
	 */
	private String getInitNazivPoslovnogProstora() {
		String naziv = null;
		try {
		    Mjenjacnica mjenjacnica = getMjenjacnica();
		    // For example, with Naziv1 "A" and Naziv2 "B" the result is "A\nB"; with Naziv2 null
		    // it is just "A".
		    naziv = mjenjacnica.getNaziv1() + (mjenjacnica.getNaziv2() == null ? "" : "\n" + mjenjacnica.getNaziv2());
		    // Capped at 250 characters to fit the VARCHAR(250) NAZIV column.
		    naziv = naziv.substring(0, naziv.length() > 250 ? 250 : naziv.length());
		} catch (SQLException e) {
			naziv = "";
		}
		return naziv;
	}
	
	/**
     * Provjera da li postoji bar jedan racun sa brojem za poslovni prostor
     *
     * @return true/false
     */
    public boolean postojeRacuniZaPoslovniProstor() {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        
        try {
            connection = connectionProvider.getConnection();
            // One row with a non-null BR_RACUNA is enough; the query does not filter by premises.
            statement = connection.prepareStatement(CHK_POSTOJE_RACUNI);
            rs = statement.executeQuery();
            
            if (!rs.next()) {
                return false; // nema
            } else {
                return true; // postoji
            }

        } catch (Exception e) {
            // Any failure, including a missing table, is reported as no receipts.
            return false; // nema
        } finally {
            connectionProvider.closeSafely(statement, rs);
        }
        
    }

	/** {@inheritDoc}. */
	public void save(PoslovniProstor poslovniProstor) {
		// A null record is rejected before a connection is requested.
		if (poslovniProstor == null) {
			throw new ServiceException("Prazni podaci");
		}
		
		Connection connection = null;
		PreparedStatement statement = null;
		
		try {
			connection = connectionProvider.getConnection();
			
			// exists checks only whether the table has any row; it does not compare OIB or any
			// other field.
			if(exists(poslovniProstor)) {
				statement = connection.prepareStatement(UPDATE_TABLE_PPF);
			} else {
				statement = connection.prepareStatement(INSERT_TABLE_PPF);
			}
			
			// Parameters 1 to 13 follow both the CREATE_TABLE_PPF column order, which the INSERT
			// without a column list relies on, and the SET order of UPDATE_TABLE_PPF, so one
			// binding serves both statements.
			statement.setString(1, poslovniProstor.getOib());
			statement.setString(2, poslovniProstor.getOznakaPoslovnogProstora());
			statement.setString(3, poslovniProstor.getOznakaNaplatnogUredaja());
			statement.setString(4, poslovniProstor.getUlica());
			statement.setString(5, poslovniProstor.getKucniBroj());
			statement.setString(6, poslovniProstor.getBrojPoste());
			statement.setString(7, poslovniProstor.getNaselje());
			statement.setString(8, poslovniProstor.getRadnoVrijeme());
			if(poslovniProstor.getDatumPocetkaPrimjene() != null) {
				// Converts the java.util.Date to a java.sql.Date with the same milliseconds; a
				// null date is bound as SQL NULL.
				statement.setDate(9, new java.sql.Date(poslovniProstor.getDatumPocetkaPrimjene().getTime()));
			} else {
				statement.setNull(9, Types.DATE);
			}
			
			statement.setString(10, poslovniProstor.getNaziv());
			statement.setString(11, poslovniProstor.getKucniBrojDodatak());
			statement.setString(12, poslovniProstor.getPodnozje());
			if(poslovniProstor.getDatumFiskalizacije() != null) {
                statement.setDate(13, new java.sql.Date(poslovniProstor.getDatumFiskalizacije().getTime()));
            } else {
                statement.setNull(13, Types.DATE);
            }
			
			statement.execute();
			
		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(statement, null);
		}
	}
	
	/**
	 * Provjera postoji li vec zapis o poslovnom prostoru u tablici.
	 * @param poslovniProstor
	 * @return true ako zapis postoji
	 */
	public boolean exists(PoslovniProstor poslovniProstor) {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		
		try {
			connection = connectionProvider.getConnection();
			statement = connection.prepareStatement(SELECT_TABLE_PPF);
			rs = statement.executeQuery();
			
			// Returns on the first row, so the loop acts as a plain emptiness check.
			while (rs.next()) {
				return true;
			}
			
		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(statement, rs);
		}
		// Reached only for an empty table.
		return false;
	}
	
	/**
	 * Ditohvat podataka o mjenjacnici.
	 *
	 * @return podave o mjenjacnici
	 * @throws SQLException the SQL exception
	 */
	public Mjenjacnica getMjenjacnica () throws SQLException {
		Statement statement = null;
		ResultSet rs = null;
		Mjenjacnica mjenjacnica = null;
		try {
			Connection connection = connectionProvider.getConnection();
			statement = connection.createStatement();
			rs = statement.executeQuery(SELECT_MATICNI_BR);
			// Only the first MJENJACNICA row is used. If the table is empty, the column reads
			// below fail and surface as a ServiceException.
			rs.next();
			// Constructor arguments are positional and follow the column order in
			// SELECT_MATICNI_BR.
			mjenjacnica = new Mjenjacnica(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7));
		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
    	} finally {
    		connectionProvider.closeSafely(statement, rs);
    	}
		return mjenjacnica;
	}
	
	/**
	 * Prva  inicijalizacija.
	 */
	public void init() {
		Statement statement = null;
		
		try {
			Connection connection = connectionProvider.getConnection();
			statement = connection.createStatement();
			// Creation fails if the table already exists, and the failure is wrapped in a
			// ServiceException.
			statement.execute(CREATE_TABLE_PPF);
			
			//Dohvati maticne podatke
			Mjenjacnica mjenjacnica = getMjenjacnica();
			PoslovniProstor prostor = new PoslovniProstor();
			
			// The OIB is taken from the first run of digits in the master record's MATICNI_BROJ.
			prostor.setOib(getBroj(mjenjacnica.getMaticniBroj()));
			// The street and house number are split from one field. For "Bokoko ustanak 15",
			// getNaziv gives "Bokoko ustanak " (with a trailing space, because spaces match) and
			// getBroj gives "15".
			prostor.setUlica(getNaziv(mjenjacnica.getUlicaiBroj()));
			prostor.setKucniBroj(getBroj(mjenjacnica.getUlicaiBroj()));
			// For a value such as "21000 Split", getBroj gives "21000" and getNaziv gives "
			// Split", because the reluctant prefix skips the digits and the captured group starts
			// at the space.
			prostor.setBrojPoste(getBroj(mjenjacnica.getPbrIMjesto()));
			prostor.setNaselje(getNaziv(mjenjacnica.getPbrIMjesto()));
			prostor.setRadnoVrijeme("Pon-Sub: 08:00-21:00, Ned: 09:00-14:00");
			prostor.setNaziv(getInitNazivPoslovnogProstora());
			
			// The table was just created and is empty, so save takes the INSERT path. The premises
			// and device codes and both dates stay NULL.
			save(prostor);
			
		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			connectionProvider.closeSafely(statement, null);
		}
	}
	
	/**
	 * Dohvati broj.
	 *
	 * @param value the value
	 * @return the broj
	 */
	private String getBroj(String value) {
		// Returns the first run of digits in the value, or null when it has none.
		Pattern p = Pattern.compile(".*?([0-9]+).*");
		Matcher m = p.matcher(value);
		if (m.find()) {
		    return m.group(1);
		}
		
		return null;
	}
	
	/**
	 * Dohvati naziv.
	 *
	 * @param value the value
	 * @return the naziv
	 */
	private String getNaziv(String value) {
		// Captures the first run of letters (including Croatian č, ć, đ, š, ž) and spaces; returns
		// null when there is none.
		Pattern p = Pattern.compile(".*?([a-zšđčćžA-ZŠĐČĆŽ ]+).*");
		Matcher m = p.matcher(value);
		if (m.find()) {
		    return m.group(1);
		}
		
		return null;
	}
	
	/**
     * Setter connectionProvider.
     *
     * @param connectionProvider
     */
    public void setConnectionProvider(ConnectionProvider connectionProvider) {
        this.connectionProvider = connectionProvider;
    }
	
	/**
	 * Test.
	 */
	public static void main(String[] args) {
		
		// Configuration service.
	    PropertiesConfigurationService configurationService = new PropertiesConfigurationService();
	    // Builds the configuration by hand and calls afterPropertiesSet directly, because no
	    // Spring container is involved here.
	    BeanConfigurator beanConfigurator = new BeanConfigurator();
	    try {
	        beanConfigurator.setPropertiesUrl("configuration.properties");
	        configurationService.setBeanConfigurator(beanConfigurator);
	        configurationService.afterPropertiesSet();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    
		// Connection provider.
		Mje3AccessConnectionProvider mje3AccessConnectionProvider = new Mje3AccessConnectionProvider();
		mje3AccessConnectionProvider.setConfigurationService(configurationService);
		
		PoslovniProstorDataServiceAccessImpl poslovniProstorDataServiceAccess = new PoslovniProstorDataServiceAccessImpl();
		poslovniProstorDataServiceAccess.setConnectionProvider(mje3AccessConnectionProvider);
		
		// On a database without POSLOVNI_PROSTOR_F, this call creates and seeds the table first.
		PoslovniProstor poslovniProstor = poslovniProstorDataServiceAccess.find();
		poslovniProstor.setDatumPocetkaPrimjene(new java.util.Date());
		poslovniProstorDataServiceAccess.save(poslovniProstor);
		
		System.out.println(poslovniProstor);
		// Prints the result of each parsing helper for a sample street value.
		System.out.println(poslovniProstorDataServiceAccess.getNaziv("Bokoko ustanak 15"));
		System.out.println(poslovniProstorDataServiceAccess.getBroj("Bokoko ustanak 15"));
    }
}
