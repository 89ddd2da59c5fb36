/*
 * Loads the compiled Jasper template from the path given at construction, fills it with the
 * parameters and data source of an IzvjestajData, and then either places the result in a modal
 * JRViewer dialog or sends it to a print service through JRPrintServiceExporter. The template is
 * read from disk again on every fill, so the only state kept between calls is the path. The print
 * paths differ only in how a PrintService is picked: the platform default, a case-insensitive name
 * match, or none. When none is picked, the exporter's print dialog lets the user choose. Every
 * exception raised while printing is wrapped in PrinterException.
 */
package hr.taltalix.print.izvjestaji;

import hr.taltalix.common.UserException;
import hr.taltalix.common.print.PrinterException;
import hr.taltalix.common.ui.JButtonCancel;
import hr.taltalix.common.utilities.UtilitiesSwing;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.PrinterName;
import javax.swing.JButton;
import javax.swing.JDialog;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.engine.export.JRPrintServiceExporterParameter;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.view.JRViewer;

/**
 * Kreira dijalog za pregled izvjestaja i ispisuje izvjestaj. Bitno je da se na
 * konstruktoru klase posalje ispravan naziv datoteke koji pokazuje na jasper
 * file predlozak izvjestaja.
 * <p>
 * Klasa nudi opcije: <br>
 * <ul>
 * <li>prikaz ekrana (preview) za pregled izvjestaja
 * <li>ispis na default printeru
 * <li>ispis sa mogucnosi odabira printera
 * <li>ispis na printeru zadanom po nazivu
 * </ul>
 */
class IzvjestajPrinterFactory {

	private static final int DIALOG_WIDTH = 400;
	private static final int DIALOG_HEIGHT = 850;
	private static final int VISINA_STRANICE = 450;

	/**
	 * Passed to JRLoader.loadObjectFromFile, so a relative path is resolved against the process
	 * working directory.
	 */
	private final String izvjestaj;

	IzvjestajPrinterFactory(String izvjestaj) {
		this.izvjestaj = izvjestaj;
	}

	/**
	 * Returns the dialog without showing it; the caller must call setVisible. The viewer fills the
	 * centre and the close button sits at the bottom.
	 */
	public JDialog createIzvjestajPreview(IzvjestajData izvjestajData) throws JRException {
		JDialog jasperViewDialog = getPreviewDialog();
		getJasperReport(izvjestaj);
		JRViewer jrViewer = new JRViewer(getJasperPrint(izvjestajData));
		Container contentPane = jasperViewDialog.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(jrViewer);
		JButton cancelButton = createCancelButton(jasperViewDialog);
		// JDialog.add forwards to the content pane, so the button goes into the same BorderLayout
		// as the viewer.
		jasperViewDialog.add(cancelButton, BorderLayout.SOUTH);
		return jasperViewDialog;
	}

	public void printIzvjestajOnDefaultPrinter(IzvjestajData izvjestajData) throws JRException {
		printIzvjestaj(izvjestajData, true);
	}

	public void printIzvjestajChoosePrinter(IzvjestajData izvjestajData) throws JRException {
		printIzvjestaj(izvjestajData, false);
	}

	/**
	 * No checked exception is declared here, so PrinterException must be unchecked for this to
	 * compile.
	 */
	public void printIzvjestajOnSelectedPrinter(IzvjestajData izvjestajData, String printerName) {
		printIzvjestaj(izvjestajData, printerName);
	}

	/**
	 * If no service matches the name, the print dialog is shown instead of failing. When a service
	 * does match, its PrinterName attribute goes into pset, which tells the exporter which printer
	 * to use.
	 */
	private void printIzvjestaj(IzvjestajData izvjestajData, String printerName) throws PrinterException {
		try {
			Boolean showDialog = Boolean.FALSE;
			PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
			PrintServiceAttributeSet pset = new HashPrintServiceAttributeSet();
			PrintServiceLookup.lookupPrintServices(null, null);
			PrintService printService = getPrintService(printerName);
	        if (null == printService) {
	        	showDialog = true;
	        } else {
	        	pset.add(printService.getAttribute(PrinterName.class));
	        }

			JRExporter exporter = new JRPrintServiceExporter();
			exporter.setParameter(JRExporterParameter.JASPER_PRINT, getJasperPrint(izvjestajData));
			exporter.setParameter(JRPrintServiceExporterParameter.PRINT_SERVICE_ATTRIBUTE_SET, pset);
			exporter.setParameter(JRPrintServiceExporterParameter.PRINT_REQUEST_ATTRIBUTE_SET, aset);
			// The page setup dialog is always suppressed; only the print dialog is toggled.
			exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PAGE_DIALOG, Boolean.FALSE);
			exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PRINT_DIALOG, showDialog);
			exporter.exportReport();
		} catch (Exception e) {
			throw new PrinterException(e);
		}
	}

	/**
	 * With defaultPrinter false, pset stays empty and showDialog is true, so the user picks a
	 * printer. With true, the default service is used if one exists; if none is installed, the
	 * method falls back to the dialog.
	 */
	private void printIzvjestaj(IzvjestajData izvjestajData, Boolean defaultPrinter) throws PrinterException {
		try {
			boolean showDialog = !defaultPrinter;

			PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
			PrintServiceAttributeSet pset = new HashPrintServiceAttributeSet();
			if (defaultPrinter) {
		        PrintService printService = PrintServiceLookup.lookupDefaultPrintService();
		        if (null == printService) {
		        	showDialog = true;
		        } else {
		        	pset.add(printService.getAttribute(PrinterName.class));
		        }
			}

			JRExporter exporter = new JRPrintServiceExporter();
			exporter.setParameter(JRExporterParameter.JASPER_PRINT, getJasperPrint(izvjestajData));
			exporter.setParameter(JRPrintServiceExporterParameter.PRINT_SERVICE_ATTRIBUTE_SET, pset);
			exporter.setParameter(JRPrintServiceExporterParameter.PRINT_REQUEST_ATTRIBUTE_SET, aset);
			exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PAGE_DIALOG, Boolean.FALSE);
			exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PRINT_DIALOG, showDialog);
			exporter.exportReport();
		} catch (Exception e) {
			throw new PrinterException(e);
		}
	}

	/**
	 * Same fill as the method below, but it then overrides the page height of the filled result
	 * with pageSize.
	 */
	public JasperPrint getJasperPrint(IzvjestajData izvjestajData, int pageSize) throws JRException, PrinterException, UserException  {
		final JasperReport jasperReport = getJasperReport(izvjestaj);
		JRDataSource dataSource = izvjestajData.getData();
		final JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, izvjestajData.getParameters(), dataSource);
		jasperPrint.setPageHeight(pageSize);

		return jasperPrint;
	}

	public JasperPrint getJasperPrint(IzvjestajData izvjestajData) throws JRException, PrinterException, UserException  {
		final JasperReport jasperReport = getJasperReport(izvjestaj);
		JRDataSource dataSource = izvjestajData.getData();
		return JasperFillManager.fillReport(jasperReport, izvjestajData.getParameters(), dataSource);
	}

	/**
	 * Only services that accept SERVICE_FORMATTED.PRINTABLE are searched. The comparison
	 * upper-cases both sides, so "hp laser" matches "HP Laser", and the first match in lookup
	 * order wins. Returns null when nothing matches.
	 */
	private PrintService getPrintService(String printerName) {
		DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
	    PrintService[] services = PrintServiceLookup.lookupPrintServices(flavor, null);
	    for (PrintService service : services) {
	    	if (service.getName().toUpperCase().equals(printerName.toUpperCase())) {
	    		return service;
	    	}
	    }
	    return null;
	}

	/**
	 * The dialog is modal, kept above other windows and disposed on close, sized 400 by 850
	 * through UtilitiesSwing and then centred.
	 */
	private JDialog getPreviewDialog() {
		JDialog jasperViewDialog = new JDialog();
		jasperViewDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		jasperViewDialog.setModal(true);
		jasperViewDialog.setAlwaysOnTop(true);
		jasperViewDialog.setTitle("Pregled izvještaja");
		UtilitiesSwing.safeSetSize(jasperViewDialog, DIALOG_WIDTH, DIALOG_HEIGHT);
		UtilitiesSwing.centerOnScreen(jasperViewDialog);
		return jasperViewDialog;
	}

	/**
	 * The button disposes the given window, which has the same effect as closing it through the
	 * title bar.
	 */
	private JButton createCancelButton(final Window jasperViewer) {
		JButton cancelButton = new JButtonCancel();
		cancelButton.setText("Zatvori");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				jasperViewer.dispose();
			}
		});
		return cancelButton;
	}

	/**
	 * The file must hold a serialized compiled JasperReport; any other object fails at the cast.
	 */
	private JasperReport getJasperReport(String reportFileName) throws JRException {
		return (JasperReport) JRLoader.loadObjectFromFile(reportFileName);
	}
}
