/*
 * Declares the persistence contract for Racun records and FiskalLog entries. It offers list
 * lookups over all records, by date, and split into two groups, plus a single lookup by serial
 * string. It also offers one save method per field group, and checks that either return a boolean
 * or throw ServiceException.
 */
package hr.taltalix.mjenjacnicaFiskal.model.data.persistence;

import hr.taltalix.common.data.ServiceException;
import hr.taltalix.mjenjacnicaFiskal.model.data.FiskalLog;
import hr.taltalix.mjenjacnicaFiskal.model.data.Racun;

import java.util.Date;
import java.util.List;

public interface RacunDataService {

	List<Racun> findAll();
	/**
	 * Returns a List, so callers must handle zero or several entries; among the finders only this
	 * one declares ServiceException.
	 */
	List<Racun> findLastOne() throws ServiceException;
	List<Racun> findAllNefiskalizirani();
	List<Racun> findAllFiskalizirani();
	List<Racun> findByDate(Date date);
	List<Racun> findLogForReportByDate(Date date);
	void saveLog(FiskalLog log);
	Racun findBySerial(String serialNo);
	List<Racun> findAllNefiskaliziraniByDate(Date date);
	List<Racun> findAllFiskaliziraniByDate(Date date);
	boolean postojeNefiskalizirani();
	/**
	 * Declared void, so a failed check can only be reported by throwing ServiceException.
	 */
	void provjeraPrijeFiskalizacije(Racun r) throws ServiceException;
	List<FiskalLog> findLogByDate(Date date);
	/**
	 * Each of these four saves declares ServiceException, while saveLog declares no checked
	 * exception.
	 */
	void saveJIR(Racun r) throws ServiceException;
	void saveBrIspisa(Racun r) throws ServiceException;
	void saveParagon(Racun r) throws ServiceException;
	void savePoslano(Racun r) throws ServiceException;

	/**
	 * Unlike provjeraPrijeFiskalizacije, this reports its result as a boolean and declares no
	 * checked exception.
	 */
	boolean provjeraRacunaNijeMijenjan(Racun r);

}
