/*
 * Renders a receipt from a compiled JasperReports file, either as an on-screen preview or as a
 * print job. Each public method loads the report file anew and fills it from
 * RacunData.getParameters. The result is then either wrapped in a JRViewer inside a modal dialog
 * or sent through JRPrintServiceExporter. The three print entry points funnel into two private
 * printRacun overloads that differ only in how a print service is picked, and when none is found
 * the system print dialog is shown. Print failures leave as PrinterException, while the preview
 * lets JRException through unwrapped.
 */
package hr.taltalix.print;

import hr.taltalix.common.UserException;
import hr.taltalix.common.print.PrinterException;
import hr.taltalix.common.ui.JButtonCancel;
import hr.taltalix.common.utilities.UtilitiesSwing;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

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

class ReportPrinterFactory {

	private static final int DIALOG_WIDTH	= 400;
	private static final int DIALOG_HEIGHT 	= 850;
	/**
	 * Page height forced onto the filled report for the preview only; printed copies keep the
	 * height from the report file.
	 */
	private static final int VISINA_STRANICE= 530;
	
	/**
	 * A relative path, so it resolves against the process working directory, not the classpath.
	 */
	private final String RACUN_REPORT = "reports/MjenjacnicaRacunReport.jasper";
	
	public JDialog createRacunPreview(RacunData racunData) throws JRException {
		
		JDialog jasperViewDialog = getPreviewDialog();
		JasperReport jasperReport = getJasperReport(RACUN_REPORT);
		// Filled with VISINA_STRANICE, so the viewer shows pages 530 high instead of the report's
		// own height.
		JRViewer jrViewer = new JRViewer(getJasperPrint(jasperReport, racunData.getParameters(), VISINA_STRANICE));
		Container contentPane = jasperViewDialog.getContentPane();
		contentPane.setLayout(new BorderLayout());
		// Added without a constraint, so BorderLayout places the viewer in the center.
		contentPane.add(jrViewer);

		JButton cancelButton = createCancelButton(jasperViewDialog);
		// JDialog.add forwards to the content pane, so the button sits below the viewer in the
		// same BorderLayout.
		jasperViewDialog.add(cancelButton, BorderLayout.SOUTH);
		
		return jasperViewDialog;
	}

	public void printRacunOnDefaultPrinter(RacunData racunData) throws JRException {
		// The literal true autoboxes to Boolean, which selects the Boolean overload rather than
		// the String one.
		printRacun(racunData, true);
	}

	public void printRacunChoosePrinter(RacunData racunData) throws JRException {
		printRacun(racunData, false);
	}
	
	public void printRacunOnSelectedPrinter(RacunData racunData, String printerName) throws JRException {
		printRacun(racunData, printerName);
	}

	
	/**
	 * Declares no checked exceptions because everything thrown inside, including JRException, is
	 * wrapped in PrinterException.
	 */
	private void printRacun(RacunData racunData, String printerName) {
		
		try {
			JasperReport jasperReport = getJasperReport(RACUN_REPORT);
			Boolean showDialog = false;
			JasperPrint jasperPrint = getJasperPrint(jasperReport, racunData.getParameters());
			PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
			PrintServiceAttributeSet pset = new HashPrintServiceAttributeSet();
			PrintServiceLookup.lookupPrintServices(null, null);
			
			// A null printerName throws inside getPrintService whenever at least one service
			// exists, and that error also ends as PrinterException.
			PrintService printService = getPrintService(printerName);
			if(null == printService)  {
				// No printer has that name, so the code falls back to the print dialog and the
				// user picks one.
				showDialog = true;
			} else { 
				// The exporter targets the service whose attributes match pset, which here holds
				// just its PrinterName.
				pset.add(printService.getAttribute(PrinterName.class));
			}
			// Print job
			JRExporter exporter = new JRPrintServiceExporter();
			exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
			exporter.setParameter(JRPrintServiceExporterParameter.PRINT_SERVICE_ATTRIBUTE_SET, pset);
			exporter.setParameter(JRPrintServiceExporterParameter.PRINT_REQUEST_ATTRIBUTE_SET, aset);
			exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PAGE_DIALOG, false);
			exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PRINT_DIALOG, showDialog);

			exporter.exportReport();
		} catch (Exception e) {
			throw new PrinterException(e);
		}
	}
	
	private void printRacun(RacunData racunData, Boolean defaultPrinter) throws JRException {
		
		try {
			JasperReport jasperReport = getJasperReport(RACUN_REPORT);
			// With defaultPrinter false, showDialog is true and pset stays empty, so the user
			// chooses. With defaultPrinter true and a default service found, showDialog is false
			// and the job prints there silently.
			boolean showDialog = !defaultPrinter;
			JasperPrint jasperPrint = getJasperPrint(jasperReport, racunData.getParameters());
			PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
			PrintServiceAttributeSet pset = new HashPrintServiceAttributeSet();
			
			if(defaultPrinter) {
				PrintService printService = PrintServiceLookup.lookupDefaultPrintService();
				if(null == printService)  {
					// No default service is configured, so the dialog is shown even though the
					// default printer was requested.
					showDialog = true;
				} else {
					pset.add(printService.getAttribute(PrinterName.class));
				}
			}
			
			// Print job
			JRExporter exporter = new JRPrintServiceExporter();
			exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
			exporter.setParameter(JRPrintServiceExporterParameter.PRINT_SERVICE_ATTRIBUTE_SET, pset);
			exporter.setParameter(JRPrintServiceExporterParameter.PRINT_REQUEST_ATTRIBUTE_SET, aset);
			exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PAGE_DIALOG, false);
			exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PRINT_DIALOG, showDialog);

			exporter.exportReport();
		} catch (Exception e) {
			throw new PrinterException(e);
		}
	}
	
	/**
	 * Matches names case-insensitively among services that accept Printable content, so "printer1"
	 * finds "PRINTER1". The first match in lookup order wins, and null means no match.
	 */
	private PrintService getPrintService(String printerName) {
		
		DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
		PrintService services[] = PrintServiceLookup.lookupPrintServices(flavor, null);

		for(PrintService service : services) {
		    if(service.getName().toUpperCase().equals(printerName.toUpperCase())) { 
		        return service;
		    }
		}
		return null;
	}
	
	private JDialog getPreviewDialog() {
		
		// Modal, so setVisible blocks the caller until the dialog is disposed; closing it from the
		// window frame disposes it too.
		JDialog jasperViewDialog = new JDialog();
		jasperViewDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		jasperViewDialog.setModal(true);
		jasperViewDialog.setAlwaysOnTop(true);
		jasperViewDialog.setTitle("Pregled izvje\u0161taja");
		
		UtilitiesSwing.safeSetSize(jasperViewDialog, DIALOG_WIDTH, DIALOG_HEIGHT);
		UtilitiesSwing.centerOnScreen(jasperViewDialog);
		
		return jasperViewDialog;
	}
	
	/**
	 * The button closes the given window the same way as the frame's close control, by disposing
	 * it.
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
	 * Read from disk on every call with no cache, so changes to the file show up on the next print
	 * or preview.
	 */
	private JasperReport getJasperReport(String reportFileName) throws JRException {
		
		return (JasperReport) JRLoader.loadObjectFromFile(reportFileName);
	}
	
	/**
	 * All data comes through the parameter map; no data source or connection is passed to the
	 * fill.
	 */
	private JasperPrint getJasperPrint(JasperReport jasperReport, Map<String, Object> parameters) throws JRException, PrinterException, UserException {
		
		return JasperFillManager.fillReport(jasperReport, parameters);
	}
	private JasperPrint getJasperPrint(JasperReport jasperReport, Map<String, Object> parameters, int pageSize) throws JRException, PrinterException, UserException {
		
		final JasperPrint jasperPrint = getJasperPrint(jasperReport, parameters);
		jasperPrint.setPageHeight(pageSize);
		return jasperPrint;
	}
}
