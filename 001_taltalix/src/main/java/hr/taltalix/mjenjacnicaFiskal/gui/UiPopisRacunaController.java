/*
 * Connects a Swing panel that lists receipts for one date to the receipt data service, the
 * fiscalization server client and the report printer. The date chooser, the refresh button and the
 * three filter buttons all rebuild the table model through postaviTableModel, using the selected
 * date and the filter kept in trenutnoOdabranButton. The action buttons take the Racun objects
 * from the current UiRacunEntityTableModel. They fiscalize one receipt or all of them, print, or
 * store a paragon number, and most of them first ask racunDataService whether the stored receipt
 * has changed. Each fiscalization attempt, whether it succeeds or fails, is written as a
 * FiskalLog. init must run once after construction before the panel is used.
 */
package hr.taltalix.mjenjacnicaFiskal.gui;

import hr.taltalix.common.UserException;
import hr.taltalix.fiskalizacija.IIIFiskalClient;
import hr.taltalix.fiskalizacija.IIIFiskalException;
import hr.taltalix.fiskalizacija.IIIFiskalQRCode;
import hr.taltalix.fiskalizacija.IIIFiskalResponse;
import hr.taltalix.fiskalizacija.IIIFiskalniRacun;
import hr.taltalix.fiskalizacija.Kasa;
import hr.taltalix.mjenjacnicaFiskal.gui.tablemodel.UiRacunEntityTableModel;
import hr.taltalix.mjenjacnicaFiskal.model.data.Configuration;
import hr.taltalix.mjenjacnicaFiskal.model.data.FiskalLog;
import hr.taltalix.mjenjacnicaFiskal.model.data.PoslovniProstor;
import hr.taltalix.mjenjacnicaFiskal.model.data.PrintOptions;
import hr.taltalix.mjenjacnicaFiskal.model.data.Racun;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.PropertiesConfigurationService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.RacunDataService;
import hr.taltalix.print.RacunData;
import hr.taltalix.print.RacunReportPrinter;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.LinkedList;

import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRException;

public class UiPopisRacunaController {

	private final UiPopisRacunaPanel uiPopisRacunaPanel;
	private final RacunDataService racunDataService;
	private PropertiesConfigurationService propertiesConfigurationService;
	private final RacunReportPrinter racunReportPrinter;
	/**
	 * Action command of the last chosen filter, starting as "SVI_RACUNI". The date and refresh
	 * handlers reuse it so the filter survives a reload, and only the three filter handlers change
	 * it.
	 */
	private String trenutnoOdabranButton = "SVI_RACUNI";
	private final PoslovniProstor poslovniProstor;
	
	public UiPopisRacunaController(UiPopisRacunaPanel uiPopisRacunaPanel, PropertiesConfigurationService propertiesConfigurationService, RacunDataService racunDataService, RacunReportPrinter racunReportPrinter, PoslovniProstor poslovniProstor){
		this.uiPopisRacunaPanel = uiPopisRacunaPanel;
		this.propertiesConfigurationService = propertiesConfigurationService;
		this.racunDataService = racunDataService;
		this.racunReportPrinter = racunReportPrinter; 
		this.poslovniProstor = poslovniProstor;
	}
	
	/**
	 * Each call adds another set of listeners, so calling it twice would make every event reload
	 * and act twice.
	 */
	public void init() {
		
		this.changeButtonColor(this.trenutnoOdabranButton);		
		
		// The date is set before the chooser listener is registered, so this does not trigger a
		// reload. The first table load happens further down instead.
		if(uiPopisRacunaPanel.getJDateChooser().getDate() == null) {
			uiPopisRacunaPanel.getJDateChooser().setDate(new Date());
		}
		
		// The handler does not look at evt.getPropertyName(), so any bound property change on the
		// chooser reloads the table, not only a date change.
		uiPopisRacunaPanel.getJDateChooser().addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				postaviTableModel(trenutnoOdabranButton, uiPopisRacunaPanel.getSelectedDate());
				changeButtonColor(trenutnoOdabranButton);
				refreshTable();
			}
			
		});
		
		uiPopisRacunaPanel.getOsvjeziRacuneButton().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				postaviTableModel(trenutnoOdabranButton, uiPopisRacunaPanel.getSelectedDate());
				changeButtonColor(trenutnoOdabranButton);
				refreshTable();
			}
		});
		
		// The first model is always the all-receipts list, which matches the initial value of
		// trenutnoOdabranButton.
		uiPopisRacunaPanel.getRacuniTable().setModel(getSviRacuniTableModel(uiPopisRacunaPanel.getSelectedDate()));
		
		uiPopisRacunaPanel.getSviRacuniButton().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The action command must be one of the three strings tested in postaviTableModel
				// and changeButtonColor. Otherwise the table and the colours stay as they were,
				// but the field still takes the new value.
				postaviTableModel(e.getActionCommand(), uiPopisRacunaPanel.getSelectedDate());
				changeButtonColor(e.getActionCommand());
				trenutnoOdabranButton = e.getActionCommand();
				refreshTable();
			}
		});

		uiPopisRacunaPanel.getNefiskaliziraniRacuniButton().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				postaviTableModel(e.getActionCommand(), uiPopisRacunaPanel.getSelectedDate());
				changeButtonColor(e.getActionCommand());
				trenutnoOdabranButton = e.getActionCommand();
				refreshTable();
			}
		});

		uiPopisRacunaPanel.getFiskaliziraniRacuniButton().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				postaviTableModel(e.getActionCommand(), uiPopisRacunaPanel.getSelectedDate());
				changeButtonColor(e.getActionCommand());
				trenutnoOdabranButton = e.getActionCommand();
				refreshTable();
			}
		});
		
		uiPopisRacunaPanel.getUnesiParagonBlokButton().addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// unesiParagonBlok already repaints the table itself, so this repaint runs a
				// second time.
				unesiParagonBlok(getOdabraniRacun(uiPopisRacunaPanel.getRacuniTable().getSelectedRow()));
				refreshTable();
			}
		});
		
		uiPopisRacunaPanel.getIspisiRacunButton().addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// JRException is handled inside ispisiRacun, so only the user and fiscalization
				// errors reach these dialogs.
				try {
						ispisiRacun(getOdabraniRacun(uiPopisRacunaPanel.getRacuniTable().getSelectedRow()));
						refreshTable();
				} catch (UserException e) {
					JOptionPane.showMessageDialog(null, e.getMessage(), "Greška", JOptionPane.ERROR_MESSAGE);
				} catch (IIIFiskalException e) {
					JOptionPane.showMessageDialog(null, e.getMessage(), "Greška", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		uiPopisRacunaPanel.getFiskalizirajRacunButton().addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// With messages set to true, errors are shown as dialogs. The boolean result is
				// not used here.
				fiskalizirajRacun(getOdabraniRacun(uiPopisRacunaPanel.getRacuniTable().getSelectedRow()), true);
				refreshTable();
			}
		});
		
		uiPopisRacunaPanel.getFiskalizirajSveRacuneButton().addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The batch only works on the rows of the model shown now, which means the
				// selected date and filter, not every stored receipt.
				fiskalizirajSveRacune(getAllRacun());
				refreshTable();
			}
		});
	}
	
	/**
	 * Each match runs a new query for the given date and installs a new model. An unknown command
	 * leaves the current model in place.
	 */
	private void postaviTableModel(String actionCommand, Date odabraniDatum) {
		if(actionCommand.equals("SVI_RACUNI")) {
			uiPopisRacunaPanel.getRacuniTable().setModel(this.getSviRacuniTableModel(odabraniDatum));
		} 
		if(actionCommand.equals("NEFISKALIZIRANI_RACUNI")) {
			uiPopisRacunaPanel.getRacuniTable().setModel(this.getNefiskaliziraniRacuniTableModel(odabraniDatum));
		}
		if(actionCommand.equals("FISKALIZIRANI_RACUNI")) {
			uiPopisRacunaPanel.getRacuniTable().setModel(this.getFiskaliziraniRacuniTableModel(odabraniDatum));
		}
	}

	/**
	 * Receipts that already have a non-empty JIR are skipped. For each failure, with dialogs
	 * turned off, the user is asked whether to go on. "Da", or closing the dialog (which returns
	 * CLOSED_OPTION, -1), lets the loop continue, and only "Ne" stops it.
	 */
	private void fiskalizirajSveRacune(LinkedList<Racun> racuni) {
		for(Racun racun : racuni) {
			if(racun.getJir() == null || racun.getJir().equals("")) {
				boolean fiskaliziran = fiskalizirajRacun(racun, false);
				// stop when the user chooses "Ne"
				if(fiskaliziran == false && getOptionResult(racun.getRedniBrojRacuna()) == JOptionPane.NO_OPTION) {
					break;
				}
			}
		}
	}
	

	
	/**
	 * Returns the index of the chosen option: 0 for "Da", and 1 for "Ne", which equals
	 * JOptionPane.NO_OPTION. Closing the dialog returns -1. "Ne" is the preselected button.
	 */
	private int getOptionResult(String rbr) {
		Object[] options = {"Da", "Ne"};
		return 	JOptionPane.showOptionDialog(	null,
												"Došlo je do greške kod računa br: "+rbr+", želite li nastaviti?",
												"Greška", 
												JOptionPane.YES_NO_OPTION, 
												JOptionPane.WARNING_MESSAGE, 
												null, 
												options, 
												"Ne");
	}
	
	/**
	 * Each call asks the service again. Callers such as ispisiRacun call this several times rather
	 * than keeping one Configuration.
	 */
	private Configuration getConfiguration() {
		return propertiesConfigurationService.findConfiguration();
	}
	
	private IIIFiskalniRacun createFiskalniRacun(Racun racun) {
		// Integer.parseInt throws NumberFormatException for a serial number that is not numeric.
		// In fiskalizirajRacun the general catch takes it and logs it as a failure.
		hr.taltalix.fiskalizacija.Racun racunZaFiskalizaciju = new hr.taltalix.fiskalizacija.Racun(racun.getDatumVrijeme(), Integer.parseInt(racun.getRedniBrojRacuna()), racun.getNetto(), racun.getOdgovornaOsoba().getOib(), racun.getNaknadnaDostavaFiskRacuna(), racun.getParagonBroj());
		
		Kasa kasa = new Kasa(racun.getOib(), racun.getUSustavuPdv(), racun.getOznakaPoslovnogProstora(), racun.getOznakaNaplatnogUredjaja());
		
		// The net amount, not the gross amount, is what gets sent as the receipt amount.
		return IIIFiskalniRacun.createNewFiskalniRacun(racunZaFiskalizaciju, kasa, racun.getNacinPlacanja());
	}

	/**
	 * Takes either a server response or an error text. Without a response the message id is null,
	 * and both timestamps are the current time.
	 */
	private void saveFiskalLOg(IIIFiskalResponse odgovor, String greska, Racun racun) {
		FiskalLog fiskalLog = new FiskalLog(racun.getSerijskiBroj(), racun.getGodina(),
				racun.getStorno(), (odgovor != null ? odgovor.getIdPoruke() : null), new Date(), new Date(),
				racun.getNetto());

		if (odgovor != null) {
			fiskalLog.setSifraGreske(odgovor.getSifraGreske());
			fiskalLog.setOpisGreske(odgovor.getPoruka());
		} else if (greska != null) {
			// The text is cut to its first 250 characters, so the error description has at most
			// 250 characters.
			fiskalLog.setOpisGreske((greska.length() >= 250 ? greska.substring(0, 250) : greska));
		}

		racunDataService.saveLog(fiskalLog);
	}
	
	/**
	 * The currency pattern groups thousands and shows exactly two decimals, so 1234.5 becomes
	 * 1,234.50 with the default locale's separators. The rate pattern keeps up to ten decimals
	 * without trailing zeros, so 7.5 gives "7.5" and 7.0 gives "7". The copy number is brIspisa +
	 * 1 because the stored counter is only raised after a print succeeds.
	 */
	private static RacunData getRacunData(Racun racun, PoslovniProstor poslovniProstor, String qrCode)
	{
		DecimalFormat currencyFormatter = new DecimalFormat("###,##0.00");
		currencyFormatter.setMaximumFractionDigits(2);
		
		DecimalFormat tecajFormatter = new DecimalFormat("#0.##########");

		return new RacunData(	racun.getNaziv(),
								poslovniProstor.getPodnozje(),
								racun.getRedniBrojRacuna(),
								racun.getSerijskiBroj(),
								racun.getOib(),
								racun.getDatumVrijeme(),
								racun.getOdgovornaOsoba().getIme(),
								racun.getNacinPlacanjaOpisno(),
								racun.getOpis(),
								currencyFormatter.format(racun.getBrutto()), // bruto
								currencyFormatter.format(racun.getBrutto()), // bruto
								
								racun.getPostotakProvizije().toString()+" provizija",
								currencyFormatter.format(racun.getProvizija()),
								"HRK",
								currencyFormatter.format(racun.getNetto()), // netto
								currencyFormatter.format(racun.getIznosUValuti()), // iznos u valuti
								tecajFormatter.format(racun.getPrimjenjeniTecaj()),  // tecaj
								racun.getValuta(),
								racun.getJir(),
								racun.getZastitniKod(),
								racun.getParagonBroj(),
								racun.getOznakaPoslovnogProstora(),
								racun.getOznakaNaplatnogUredjaja(),
								racun.getStorno(),
								String.valueOf(racun.getBrIspisa()+1),
								qrCode);
	}
	
	/**
	 * A new client is built from the current configuration on every call. The QR code is fetched
	 * from the server at print time rather than taken from the value stored during fiscalization.
	 */
	private String getQRCodeForRacun(Racun racun) throws UserException, IIIFiskalException
	{
		IIIFiskalClient client = new IIIFiskalClient(this.getConfiguration().getFiskalServer(), this.getConfiguration().getPortFiskalServera());
	
		IIIFiskalQRCode iiiFiskalQRCode = IIIFiskalQRCode.createNewIIIQRCode(racun);
		
		IIIFiskalResponse odgovor = client.posaljiUpitZaQRCode(iiiFiskalQRCode);
	
		return odgovor.getQrCode();
	}
	
	/**
	 * Returns true only when the server answer has no error. The checks run in a fixed order:
	 * already fiscalized, then no serial number, then changed in storage, and only then the
	 * service pre-check and the send. The first three return false without logging.
	 */
	private boolean fiskalizirajRacun(Racun racun, boolean messages) {
		
		// This warning appears even when messages is false. fiskalizirajSveRacune never reaches it
		// because it skips receipts that have a JIR.
		if(racun.getJir() != null && !racun.getJir().equals("")) {
			JOptionPane.showMessageDialog(null, "Račun je već fiskaliziran!", "Upozorenje", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		if(racun.getRedniBrojRacuna() == null || racun.getRedniBrojRacuna().equals("")) {
			return false;
		}
	
		if(racunDataService.provjeraRacunaNijeMijenjan(racun) == false) {
			JOptionPane.showMessageDialog(null, "Račun je mijenjan! Osvježite prikaz", "Upozorenje", JOptionPane.WARNING_MESSAGE);
			return false;
		}

		try {
			racunDataService.provjeraPrijeFiskalizacije(racun);

			IIIFiskalClient client = new IIIFiskalClient(this.getConfiguration().getFiskalServer(), this.getConfiguration().getPortFiskalServera());

			IIIFiskalResponse odgovor = client.posaljiFiskalniRacun(createFiskalniRacun(racun));

			System.out.println(odgovor.getJir());

			// The JIR, ZKI and QR code from the response are stored and saved before
			// isErrorResponse is checked. This means they are persisted for error answers too.
			racun.setJir(odgovor.getJir());
			racun.setZastitniKod(odgovor.getZastitniKod());
			racun.setQrCode(odgovor.getQrCode());
			racunDataService.saveJIR(racun);
			saveFiskalLOg(odgovor, null, racun);
			if (!odgovor.isErrorResponse()) {
				return true;
			} else {
				if(messages)
					JOptionPane.showMessageDialog(null, odgovor.getSifraGreskeIPoruka(), "Greška", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} catch (Exception e) {
			saveFiskalLOg(null, e.getMessage(), racun);
			// This one exception text is matched so the user gets a specific hint to fill in the
			// responsible person's OIB. Any other text is shown as it is.
			if (e.getMessage() != null && e.getMessage().contains("hr.taltalix.fiskalizacija.IIIFiskalniRacun.oib is null")) {
				if(messages)
					JOptionPane.showMessageDialog(null, "Popunite OIB odgovorne osobe", "Greška", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if(messages)
				JOptionPane.showMessageDialog(null, e.getMessage(), "Greška", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
	
	
	/**
	 * Returns silently without a serial number. Printing is refused only when the JIR is null and
	 * the ZKI is null or empty, so a receipt that has a ZKI but no JIR can still be printed.
	 */
	private void ispisiRacun(Racun racun) throws UserException, IIIFiskalException {

		if(racun.getRedniBrojRacuna() == null || racun.getRedniBrojRacuna().equals("")) {
			return;
		}
		
		if(null == racun.getJir() && (null == racun.getZastitniKod() || racun.getZastitniKod().length() == 0)) {
			throw new UserException("Ne možete ispisati račun bez ZKI i JIR!");
		}
		
		if(racunDataService.provjeraRacunaNijeMijenjan(racun) == false) {
			throw new UserException("Račun je mijenjan. Osvježi prikaz!");
		}
		
		try {
			// The QR code is requested first. If that request throws, nothing is printed and the
			// print counter stays the same.
			RacunData data = getRacunData(racun, poslovniProstor, getQRCodeForRacun(racun));
		
			// Each option is compared on its own. If the configured value matches none of the
			// four, nothing is output, but the counter below is still raised.
			if (this.getConfiguration().getPrintOptions().equals(PrintOptions.SCREEN)) {
				racunReportPrinter.showRacunPreview(data);
			}

			if (this.getConfiguration().getPrintOptions().equals(PrintOptions.PRINTER)) {
				racunReportPrinter.printRacun(data);
			}
			
			if (this.getConfiguration().getPrintOptions().equals(PrintOptions.DEFAULTPRINTER)) {
				racunReportPrinter.printRacunOnDefaultPrinter(data);
			}
			
			if (this.getConfiguration().getPrintOptions().equals(PrintOptions.PRINTERMJE3)) {
				racunReportPrinter.printRacunOnPrinter(data, racun.getMjenjacnica().getPrinter());
			}
			
			// This is reached only when the print call returned without a JRException. The
			// in-memory counter and the stored counter move together.
			racun.setBrIspisa(racun.getBrIspisa() +1);
			
			racunDataService.saveBrIspisa(racun);
			
		} catch (JRException e) {
			System.out.println("Greška!: "+ e.getMessage());
			JOptionPane.showMessageDialog(null, e.getMessage(), "Greška", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * The input dialog is only offered when the stored receipt has not changed, but the table is
	 * repainted in every case except a missing serial number.
	 */
	private void unesiParagonBlok(Racun racun) {
		if(racun.getRedniBrojRacuna() == null || racun.getRedniBrojRacuna().equals("")) {
			return;
		}
		
		if(racunDataService.provjeraRacunaNijeMijenjan(racun) == false) {
			JOptionPane.showMessageDialog(null, "Račun je mijenjan. Osvježi prikaz!", "Greška", JOptionPane.ERROR_MESSAGE);
		} else {
			// A cancelled input dialog returns null, and the stored paragon number stays.
			String odgovor = JOptionPane.showInputDialog(null, "Unesite paragon broj");
			if (odgovor != null) {
				racun.setParagonBroj(odgovor);
				racunDataService.saveParagon(racun);
			}
		}
		refreshTable();
	}
	
	
	public PropertiesConfigurationService getPropertiesConfigurationService() {
		return propertiesConfigurationService;
	}

	public void setPropertiesConfigurationService(PropertiesConfigurationService propertiesConfigurationService) {
		this.propertiesConfigurationService = propertiesConfigurationService;
	}
	
	
	
	/**
	 * The cast holds because init and postaviTableModel only ever install UiRacunEntityTableModel
	 * instances.
	 */
	private Racun getOdabraniRacun(int selectedRow) {
		UiRacunEntityTableModel model = (UiRacunEntityTableModel) uiPopisRacunaPanel.getRacuniTable().getModel();
		return (Racun) model.getEntityAt(selectedRow);
	}
	
	private LinkedList<Racun> getAllRacun() {
		UiRacunEntityTableModel model = (UiRacunEntityTableModel) uiPopisRacunaPanel.getRacuniTable().getModel();
		// This is an unchecked raw cast. If getTableRows returns anything other than a LinkedList
		// at runtime, a ClassCastException is thrown.
		return (LinkedList) model.getTableRows();
	}
	
	/**
	 * This only repaints the table and runs no new query. A receipt that was just fiscalized
	 * therefore stays in the unfiscalized view until the filter, the date or the refresh button
	 * reloads it.
	 */
	private void refreshTable() {
		uiPopisRacunaPanel.getRacuniTable().repaint();
	}
	
	/**
	 * The normal colour is read from the paragon button, and that button is never recoloured here.
	 * The active filter turns red. An unknown command changes no colours.
	 */
	public void changeButtonColor(String actionCommand) {
		Color defaultColor = uiPopisRacunaPanel.getUnesiParagonBlokButton().getBackground();
		if (actionCommand.equals("FISKALIZIRANI_RACUNI")) {
			uiPopisRacunaPanel.getSviRacuniButton().setBackground(defaultColor);
			uiPopisRacunaPanel.getNefiskaliziraniRacuniButton().setBackground(defaultColor);
			uiPopisRacunaPanel.getFiskaliziraniRacuniButton().setBackground(Color.RED);
		} else if (actionCommand.equals("NEFISKALIZIRANI_RACUNI")) {
			uiPopisRacunaPanel.getSviRacuniButton().setBackground(defaultColor);
			uiPopisRacunaPanel.getNefiskaliziraniRacuniButton().setBackground(Color.RED);
			uiPopisRacunaPanel.getFiskaliziraniRacuniButton().setBackground(defaultColor);
		} else if (actionCommand.equals("SVI_RACUNI")) {
			uiPopisRacunaPanel.getSviRacuniButton().setBackground(Color.RED);
			uiPopisRacunaPanel.getNefiskaliziraniRacuniButton().setBackground(defaultColor);
			uiPopisRacunaPanel.getFiskaliziraniRacuniButton().setBackground(defaultColor);
		}
	}
	
	/**
	 * Each of the three getters runs a fresh service query for the date and wraps the result in a
	 * new model.
	 */
	public UiRacunEntityTableModel getNefiskaliziraniRacuniTableModel(Date date) {
		return new UiRacunEntityTableModel(racunDataService.findAllNefiskaliziraniByDate(date));
	}	
	
	public UiRacunEntityTableModel getFiskaliziraniRacuniTableModel(Date date) {
		return new UiRacunEntityTableModel(racunDataService.findAllFiskaliziraniByDate(date));
	}
	
	public UiRacunEntityTableModel getSviRacuniTableModel(Date date) {
		return new UiRacunEntityTableModel(racunDataService.findByDate(date));
	}
}
