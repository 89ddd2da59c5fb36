/*
 * Binds the IzvjestajPrinter operations to one compiled Jasper template,
 * "reports/OdgovorneOsobeReport.jasper", by handing each call to an IzvjestajPrinterFactory built
 * for that path in the constructor.
 */
package hr.taltalix.print.izvjestaji;

import javax.swing.JDialog;

import net.sf.jasperreports.engine.JRException;

public class IzvjestajOdgovorneOsobe implements IzvjestajPrinter {

	private IzvjestajPrinterFactory izvjestajPrinterFactory;

	public IzvjestajOdgovorneOsobe() {
		izvjestajPrinterFactory = new IzvjestajPrinterFactory("reports/OdgovorneOsobeReport.jasper");
	}

	@Override
	public void showIzvjestajPreview(IzvjestajData izvjestajData) throws JRException {
		// The factory returns the dialog already filled but hidden; because it is modal,
		// setVisible(true) blocks here until the user closes it.
		JDialog izvjestajPreviewDialog = izvjestajPrinterFactory.createIzvjestajPreview(izvjestajData);
		izvjestajPreviewDialog.setVisible(true);
	}

	@Override
	public void printIzvjestajOnDefaultPrinter(IzvjestajData izvjestajData) throws JRException {
		izvjestajPrinterFactory.printIzvjestajOnDefaultPrinter(izvjestajData);
	}

	@Override
	public void printIzvjestaj(IzvjestajData izvjestajData) throws JRException {
		// Passes no printer, so the factory always shows the print dialog.
		izvjestajPrinterFactory.printIzvjestajChoosePrinter(izvjestajData);
	}

	@Override
	public void printIzvjestajOnPrinter(IzvjestajData izvjestajData, String printerName) throws JRException {
		izvjestajPrinterFactory.printIzvjestajOnSelectedPrinter(izvjestajData, printerName);
	}
}
