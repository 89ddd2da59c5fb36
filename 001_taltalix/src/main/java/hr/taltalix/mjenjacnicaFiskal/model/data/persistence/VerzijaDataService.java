package hr.taltalix.mjenjacnicaFiskal.model.data.persistence;

/**
 * Database version (VERZIJA_F): executeAndUpdate brings the database up to the current version,
 * test reports the stored version and the state of the bill numbering.
 */
public interface VerzijaDataService {
	
	public void executeAndUpdate();
	
	public String test();

}
