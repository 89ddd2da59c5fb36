package hr.taltalix.mjenjacnicaFiskal.model.data.persistence;

/**
 * Contract with no implementation shown; its behaviour is up to the implementer.
 */
public interface VerzijaDataService {
	
	public void executeAndUpdate();
	
	public String test();

}
