package hr.taltalix.print;

import net.sf.jasperreports.engine.JRException;

/**
 * Four ways to output a receipt: on-screen preview, default printer without a dialog, printer
 * choice dialog, or a named printer.
 */
public interface RacunReportPrinter {

	/**
	 * Prikazuje izvještaj
	 * 
	 * @param racun
	 * @throws JRException
	 */
	void showRacunPreview(RacunData racun) throws JRException;

	/**
	 * Ispisuje izvještaj na osnovni printer bez dijaloga za ispis
	 * 
	 * @param racun
	 * @throws JRException 
	 */
	void printRacunOnDefaultPrinter(RacunData racun) throws JRException;

	/**
	 * Ispisuje izvještaj i prikazuje dijalog za odabir printera
	 * 
	 * @param racun
	 * @throws JRException 
	 */
	void printRacun(RacunData racun) throws JRException;
	
	/**
	 * Nalazi odgovarajući printer i odmah ispisuje račun
	 * 
	 * @param racun
	 * @param printer
	 * @throws JRException
	 */
	void printRacunOnPrinter(RacunData racun, String printer) throws JRException;
	
}
