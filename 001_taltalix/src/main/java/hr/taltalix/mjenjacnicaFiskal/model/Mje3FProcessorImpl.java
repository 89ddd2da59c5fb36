/*
 * Fiscalizes one receipt and then outputs it. setRacun stores the receipt, and the configuration,
 * printer and data services must be set through their setters before doProcessorStuff runs.
 * doProcessorStuff first validates the receipt through the receipt service. It then builds the
 * fiscal request from receipt fields, sends it to the server named in the configuration, and
 * checks that the reply's message id matches the request. Next it stores the JIR, ZKI and QR code
 * and writes a fiscal log entry. When a ZKI arrived, it fetches a QR code, builds print data and
 * outputs the receipt according to the configured print option, then raises the saved print count.
 * Failures end up in a fiscal log entry and an error dialog.
 */
package hr.taltalix.mjenjacnicaFiskal.model;

import hr.taltalix.common.data.ServiceException;
import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.fiskalizacija.IIIFiskalClient;
import hr.taltalix.fiskalizacija.IIIFiskalException;
import hr.taltalix.fiskalizacija.IIIFiskalQRCode;
import hr.taltalix.fiskalizacija.IIIFiskalResponse;
import hr.taltalix.fiskalizacija.IIIFiskalniRacun;
import hr.taltalix.fiskalizacija.Kasa;
import hr.taltalix.mjenjacnicaFiskal.model.data.Configuration;
import hr.taltalix.mjenjacnicaFiskal.model.data.FiskalLog;
import hr.taltalix.mjenjacnicaFiskal.model.data.PoslovniProstor;
import hr.taltalix.mjenjacnicaFiskal.model.data.PrintOptions;
import hr.taltalix.mjenjacnicaFiskal.model.data.Racun;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.ConfigurationService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.PoslovniProstorDataService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.RacunDataService;
import hr.taltalix.print.RacunData;
import hr.taltalix.print.RacunReportPrinter;

import java.text.DecimalFormat;
import java.util.Date;

import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementacija Mje3FProcessor domenskoga procesora sloja model.
 *
 * <br /><br />
 *
 * Klasa završava svoje izvođenje poslov baziranjem na predanome {@link Racun}
 * objektu. Klasa koristi instancu {@link ConfigurationService} servisa te
 * koncentrira svu pripremu  za fiskalizaciju.
 * Na kraju, nakon fiskalizacije, traženi ispis omogućuje se jednim od načina predviđenim
 * u postavkama programa.
 *
 * <br /><br />
 *
 * Spomenuta priprema podrazumijeva korisštenje objekta {@link IIIFiskalClient}
 * korisničkog API module za interakciju s fiskalnim servisom.
 *
*/
public class Mje3FProcessorImpl extends AbstractProcessor implements Mje3FProcessor {

    /**
     * Logs QR code errors and printing errors.
     */
    private static final Log LOGGER = LogFactory.getLog(Mje3FProcessorImpl.class);

    /**
     * Račun
     */
    private Racun racun;

    /**
     * Instanca konfiguracijskig servisa
     */
    private ConfigurationService configurationService;

    /**
     * Ispisni servis
     */
    private RacunReportPrinter racunReportPrinter;

    /**
     * Servis za upravljanje računima
     */
    private RacunDataService racunDataService;

    /**
     * Servis za upravljanje poslovnim prostorima
     */
    private PoslovniProstorDataService poslovniProstorDataService;

    /**
     * Definira posao nad računom
     *
     * @param racun račun
     * @throws ProcessorException ako račun nije definiran
     */
    public void setRacun(Racun racun) throws ProcessorException{
        // The field is assigned before the state check runs, so the check sees the new receipt.
        this.racun = racun;
        checkProcessorState();
    }

    /**
     * Dohvaća instancu konfiguracije
     *
     * @return konfiguracija
     */
    private Configuration getConfiguration() {
        // Each call goes back to the service. doProcessorStuff calls this several times during one
        // run.
        return configurationService.findConfiguration();
    }

    /**
     * Definira servis za dohvat instance konfiguracije
     *
     * @param configurationService servis za dohvat instance konfiguracije
     */
    public void setConfigurationService(ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    /**
     * Definira ispisnu klasu
     *
     * @param racunReportPrinter ispisni provider
     */
    public void setRacunReportPrinter(RacunReportPrinter racunReportPrinter) {
        this.racunReportPrinter = racunReportPrinter;
    }

    /**
     * Definira servis za upravljanje računima
     *
     * @param racunDataService servis za upravljanje računima
     */
    public void setRacunDataService(RacunDataService racunDataService) {
        this.racunDataService = racunDataService;
    }

    /**
     * Definira servis za upravljanje poslovnim prosotrima
     *
     * @param poslovniProstorDataService servis za upravljanje poslovnim prosotrima
     */
    public void setPoslovniProstorDataService(PoslovniProstorDataService poslovniProstorDataService) {
        this.poslovniProstorDataService = poslovniProstorDataService;
    }

    /**
     * Kreira instancu fiskalnog računa
     *
     * @return fiskalni račun
     * @throws ServiceException ako račun nije definiran
     */
    private IIIFiskalniRacun createFiskalniRacun() throws ServiceException {
        // The sequence number is parsed with Integer.parseInt, so a non-numeric value throws
        // NumberFormatException. The generic catch in doProcessorStuff turns that into a log entry
        // and a dialog.
        hr.taltalix.fiskalizacija.Racun racunZaFiskalizaciju = new hr.taltalix.fiskalizacija.Racun(
                racun.getDatumVrijeme(),
                Integer.parseInt(racun.getRedniBrojRacuna()),
                racun.getNetto(),
                racun.getOdgovornaOsoba().getOib(),
                racun.getNaknadnaDostavaFiskRacuna(),
                racun.getParagonBroj());

        // Describes the cash register from the receipt's OIB, VAT flag, business premises label
        // and device label.
        Kasa kasa = new Kasa(
                racun.getOib(),
                racun.getUSustavuPdv(),
                racun.getOznakaPoslovnogProstora(),
                racun.getOznakaNaplatnogUredjaja());

        return IIIFiskalniRacun.createNewFiskalniRacun(
                racunZaFiskalizaciju,
                kasa,
                racun.getNacinPlacanja());
    }
    
    /**
     * Kreira iskaz za ispis
     *
     * @param racun račun
     * @param qrCode QR kod
     * @param poslovniProstor poslovni prostor
     *
     * @return iskaz za ispis
     */
    private static RacunData getRacunData(Racun racun, PoslovniProstor poslovniProstor,
                                          String qrCode){
        // Uses grouping and exactly two decimals. Under an English locale's symbols, 1234.5
        // becomes 1,234.50.
        DecimalFormat currencyFormatter = new DecimalFormat("###,##0.00");
       currencyFormatter.setMaximumFractionDigits(2);
       
        // Prints the exchange rate with up to ten decimals and no trailing zeros, so 7.50 prints
        // as 7.5.
        DecimalFormat tecajFormatter= new DecimalFormat("#0.##########");
        // The gross amount is passed twice and the currency label is fixed to "HRK". The copy
        // number is brIspisa + 1 because the counter is raised only after output: a first print
        // with brIspisa 0 shows 1.
        return new RacunData(
                racun.getNaziv(),
                poslovniProstor.getPodnozje(),
                racun.getRedniBrojRacuna(),
                racun.getSerijskiBroj(),
                racun.getOib(),
                racun.getDatumVrijeme(),
                racun.getOdgovornaOsoba().getIme(),
                racun.getNacinPlacanjaOpisno(),
                racun.getOpis(),
                currencyFormatter.format(racun.getBrutto()),
                currencyFormatter.format(racun.getBrutto()),
                racun.getPostotakProvizije().toString()+" provizija",
                currencyFormatter.format(racun.getProvizija()),
                "HRK",
                currencyFormatter.format(racun.getNetto()),
                currencyFormatter.format(racun.getIznosUValuti()),
                tecajFormatter.format(racun.getPrimjenjeniTecaj()),
                racun.getValuta(),
                racun.getJir(),
                racun.getZastitniKod(),
                racun.getParagonBroj(),
                racun.getOznakaPoslovnogProstora(),
                racun.getOznakaNaplatnogUredjaja(),
                racun.getStorno(),
                String.valueOf(racun.getBrIspisa() + 1),
                qrCode);
    }

    /**
     * Dohvaća QR kod za predani račun
     *
     * @param racun račun
     * @return vrijednost QR koda
     * @throws IIIFiskalException ako QR kod nije moguće dohvatiti
     */
    private String getQRCodeForRacun(Racun racun) throws IIIFiskalException {
        // Opens its own client to the server and port from the configuration, separate from the
        // client used for fiscalization.
        IIIFiskalClient client = new IIIFiskalClient(
                getConfiguration().getFiskalServer(),
                getConfiguration().getPortFiskalServera());
        IIIFiskalQRCode iiiFiskalQRCode = IIIFiskalQRCode.createNewIIIQRCode(racun);
        IIIFiskalResponse odgovor = client.posaljiUpitZaQRCode(iiiFiskalQRCode);
        // An error response is only logged. Whatever QR value the response carries is still
        // returned.
        if (odgovor.isErrorResponse()) {
            LOGGER.error("Greška kod kreiranja QR koda: " + odgovor.getSifraGreskeIPoruka());
        }
        return odgovor.getQrCode();
    }

    /**
     * {@inheritDoc}
     */
    protected void doProcessorStuff() throws ProcessorException {
        try{
            // The pre-fiscalization check runs before any network call. An exception it throws
            // skips everything and lands in the outer catch.
            this.racunDataService.provjeraPrijeFiskalizacije(racun);
            IIIFiskalClient client = new IIIFiskalClient(
                    getConfiguration().getFiskalServer(),
                    getConfiguration().getPortFiskalServera());
            IIIFiskalniRacun iiiFiskalniRacun = createFiskalniRacun();

            IIIFiskalResponse odgovor = client.posaljiFiskalniRacun(iiiFiskalniRacun);
            System.out.println(odgovor.getJir());
            
            // A mismatched message id throws. The outer catch then logs the message, and no JIR or
            // ZKI is written to the receipt.
            if (!iiiFiskalniRacun.getIdPoruke().equals(odgovor.getIdPoruke())) {
                throw new IIIFiskalException("Id poruke nije isti");
            } else {
                // These values are saved before the response's error flag is checked, so they are
                // persisted for error responses too.
                racun.setJir(odgovor.getJir());
                racun.setZastitniKod(odgovor.getZastitniKod());
                racun.setQrCode(odgovor.getQrCode());
                racunDataService.saveJIR(racun);

                // Logs the server's reply. The error code and message come from the response
                // itself.
                saveFiskalLOg(odgovor, null);

                // An error response is shown in a dialog, and nothing is printed.
                if (odgovor.isErrorResponse()) {
                     JOptionPane.showMessageDialog(null, odgovor.getSifraGreskeIPoruka() , "Greška", JOptionPane.ERROR_MESSAGE);
                } else {
                    // Output happens only when a non-empty ZKI was received.
                    if (racun.getZastitniKod() != null && racun.getZastitniKod().length() > 0) {

                    try {
                        // The QR code comes from a second server call, not from the value stored
                        // on the receipt above. The footer comes from the business premises
                        // returned by find().
                        RacunData data = getRacunData(racun, this.poslovniProstorDataService.find(), getQRCodeForRacun(racun));
                        
                        // The four print options are checked independently. A value matching none
                        // of them outputs nothing, but the print count below is still raised.
                        if (getConfiguration().getPrintOptions().equals(PrintOptions.SCREEN)) {
                            this.racunReportPrinter.showRacunPreview(data);
                        }
                        if (getConfiguration().getPrintOptions().equals(PrintOptions.PRINTER)) {
                            this.racunReportPrinter.printRacun(data);

                        }
                        if (getConfiguration().getPrintOptions().equals(PrintOptions.DEFAULTPRINTER)) {
                            this.racunReportPrinter.printRacunOnDefaultPrinter(data);

                        }

                        if (getConfiguration().getPrintOptions().equals(PrintOptions.PRINTERMJE3)) {
                            // This option prints to the printer configured for the receipt's
                            // exchange office.
                            this.racunReportPrinter.printRacunOnPrinter(data, racun.getMjenjacnica().getPrinter());

                        }
                        
                        // The count is raised and saved only when output and QR retrieval succeed.
                        // JRException or IIIFiskalException jumps to the catches, leaving the
                        // count unchanged.
                        racun.setBrIspisa(racun.getBrIspisa()+1);
                        racunDataService.saveBrIspisa(racun);
                    
                        
                        } catch (JRException e) {
                            // At this point the JIR is already saved and the fiscal log entry is
                            // already written. Only the printout and the count update are lost.
                            LOGGER.error("Greška!: ", e);
                            System.out.println("Greška!: "+e.getMessage());
                            JOptionPane.showMessageDialog(null, e.getMessage(), "Greška", JOptionPane.ERROR_MESSAGE);
                        } catch (IIIFiskalException e) {
                            LOGGER.error("Greška!: ", e);
                            System.out.println("Greška!: "+e.getMessage());
                            JOptionPane.showMessageDialog(null, e.getMessage(), "Greška", JOptionPane.ERROR_MESSAGE);
                        }
                    }

                }// else
            }
        } catch (Exception e) {
            // Any other failure is logged with no response and the exception message as the error
            // text.
            saveFiskalLOg(null, e.getMessage());
            // Matches the exception message text to show a prompt asking for the missing OIB
            // values instead of the raw message.
            if(e.getMessage() != null && e.getMessage().contains("hr.taltalix.fiskalizacija.IIIFiskalniRacun.oib is null"))
                JOptionPane.showMessageDialog(null, "Popunite OIB odgovorne osobe i/ili poslovnog prostora" ,
                        "Greška", JOptionPane.ERROR_MESSAGE);
            else
                JOptionPane.showMessageDialog(null, e.getMessage(),
                        "Greška", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Snima zapis u dnevnik poruka
     * 
     * @param odgovor fiskalni odgovor
     * @param greska moguća greška
     *
     * @see FiskalLog
     */
    private void saveFiskalLOg(IIIFiskalResponse odgovor, String greska) {
        // Both date arguments are the current time. The message id is null when there is no
        // response.
        FiskalLog fiskalLog = new FiskalLog(
                racun.getSerijskiBroj(),
                racun.getGodina(),
                racun.getStorno(),
                odgovor != null ? odgovor.getIdPoruke() : null,
                new Date(),
                new Date(),
                racun.getNetto());
            // The response's error code and message take precedence. The error text is used only
            // when there is no response.
            if (odgovor != null) {
                fiskalLog.setSifraGreske(odgovor.getSifraGreske());
                fiskalLog.setOpisGreske(odgovor.getPoruka());
            } else if (greska != null) {
                // The error text is cut to 250 characters, so a 300-character message keeps its
                // first 250.
                fiskalLog.setOpisGreske(greska.length() >= 250 ? greska.substring(0, 250) :greska);
            }
            racunDataService.saveLog(fiskalLog);
    }

}
