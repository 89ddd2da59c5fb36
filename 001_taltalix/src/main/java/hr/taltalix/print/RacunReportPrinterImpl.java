/*
 * Implements RacunReportPrinter by forwarding each call to one ReportPrinterFactory, which it
 * creates in its constructor and keeps for its lifetime.
 */
package hr.taltalix.print;

import javax.swing.JDialog;

import net.sf.jasperreports.engine.JRException;

public class RacunReportPrinterImpl implements RacunReportPrinter {
	
	private ReportPrinterFactory reportPrinterFactory;

	public RacunReportPrinterImpl() {
		
		reportPrinterFactory = new ReportPrinterFactory();
	}
	
	@Override
	public void showRacunPreview(RacunData racunData) throws JRException {
		
		JDialog racunPreviewDialog = reportPrinterFactory.createRacunPreview(racunData);
		// The preview dialog is modal, so this call blocks until the user closes it.
		racunPreviewDialog.setVisible(true);
	}

	@Override
	public void printRacunOnDefaultPrinter(RacunData racunData) throws JRException {
		reportPrinterFactory.printRacunOnDefaultPrinter(racunData);
	}
	
	@Override
	public void printRacun(RacunData racunData) throws JRException {
		// The factory prints with defaultPrinter false here, so the system print dialog is always shown.
		reportPrinterFactory.printRacunChoosePrinter(racunData);
	}

	@Override
	public void printRacunOnPrinter(RacunData racunData, String printerName) throws JRException {
		// If no printer matches the name, the factory falls back to showing the print dialog.
		reportPrinterFactory.printRacunOnSelectedPrinter(racunData, printerName);
	}
}
