/*
 * Binds the IzvjestajPrinter operations to the compiled template
 * "reports/RacuniSredstvoNaplateByKorisnik.jasper". Each call is handed unchanged to an
 * IzvjestajPrinterFactory created in the constructor, so preview, default-printer, dialog and
 * named-printer printing all behave as that factory defines.
 */
package hr.taltalix.print.izvjestaji;

import javax.swing.JDialog;

import net.sf.jasperreports.engine.JRException;

public class IzvjestajRacuniByNacinNaplate implements IzvjestajPrinter {

	private IzvjestajPrinterFactory izvjestajPrinterFactory;

	public IzvjestajRacuniByNacinNaplate() {
		izvjestajPrinterFactory = new IzvjestajPrinterFactory("reports/RacuniSredstvoNaplateByKorisnik.jasper");
	}

	@Override
	public void showIzvjestajPreview(IzvjestajData izvjestajData) throws JRException {
		// Showing the modal dialog blocks this call until the user closes the preview.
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
