package hr.taltalix.mjenjacnicaFiskal.gui;

import hr.taltalix.common.utilities.DateUtilities;
import hr.taltalix.mjenjacnicaFiskal.model.data.Configuration;
import hr.taltalix.mjenjacnicaFiskal.model.data.Racun;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.PoslovniProstorDataService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.PropertiesConfigurationService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.RacunDataService;
import hr.taltalix.print.izvjestaji.IzvjestajPrinter;
import hr.taltalix.print.izvjestaji.IzvjestajRacuniByNacinNaplate;
import hr.taltalix.print.izvjestaji.KonobarNaplataData;
import hr.taltalix.print.izvjestaji.RacunByNacinNaplateTemplate;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRException;

public class UiIzvjestajiController {

    private UiIzvjestajiPanel uiIzvjestajiPanel;

    private RacunDataService racunDataService;
    private PoslovniProstorDataService poslovniProstorDataService;
    private PropertiesConfigurationService propertiesConfigurationService;
    private IzvjestajRacuniByNacinNaplate izvjestajPrinter;

    /**
     * A single formatter is shared by the report rows and the date labels. It is used only from
     * the button handlers.
     */
    DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

    public UiIzvjestajiController(UiIzvjestajiPanel uiIzvjestajiPanel, RacunDataService racunDataService) {
        this.uiIzvjestajiPanel = uiIzvjestajiPanel;
        this.racunDataService = racunDataService;
    }

    /**
     * Started when ui is created
     * Creates and positions action listeners on different components on the ui such as buttons
     * @param propertiesConfigurationService
     * @param racunDataService
     * @param poslovniProstorDataService
     * @param izvjestajPrinter
     */
    public void init(PropertiesConfigurationService propertiesConfigurationService, RacunDataService racunDataService, PoslovniProstorDataService poslovniProstorDataService, IzvjestajPrinter izvjestajPrinter) {
        this.propertiesConfigurationService = propertiesConfigurationService;
        this.racunDataService = racunDataService;
        this.poslovniProstorDataService = poslovniProstorDataService;
        // The printer passed in must be an IzvjestajRacuniByNacinNaplate, otherwise this cast
        // throws ClassCastException.
        this.izvjestajPrinter = (IzvjestajRacuniByNacinNaplate) izvjestajPrinter;
        uiIzvjestajiPanel.getDateChooserOd().setDate(new Date());
        // Both choosers start at today, so a single-day report can be run without picking any
        // dates.
        uiIzvjestajiPanel.getDateChooserDo().setDate(new Date());

        //racuni poslani u PU button creation
        uiIzvjestajiPanel.getRacuniPUButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // Dates are validated before any query, because the getData methods rely on both
                // dates being non-null.
                if (provjeriDatume()) {
                    List<KonobarNaplataData> data = getDataPU();
                    // These invoices serve only to fill the report header. An empty result shows
                    // the information message instead of a report.
                    List<Racun> racuni = getRacune(data);
                    if (racuni.size() > 0) {
                        ispisiRacune("Računi poslani u PU", data, racuni);
                    } else {
                        JOptionPane.showMessageDialog(null, "Ne postoje računi poslani u PU za to razdoblje.", "Info", JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            }
        });

        //racuni button creation
        uiIzvjestajiPanel.getRacuniButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (provjeriDatume()) {
                    List<KonobarNaplataData> data = getData();
                    List<Racun> racuni = getRacune(data);
                    if (racuni.size() > 0) {
                        ispisiRacune("Računi", data, racuni);
                    } else {
                        JOptionPane.showMessageDialog(null, "Ne postoje računi za to razdoblje", "Info", JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            }
        });

        //nefiskalizirani racuni button creation
        uiIzvjestajiPanel.getNefiskaliziraniRacuniButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (provjeriDatume()) {
                    List<KonobarNaplataData> data = getDataNeFiskalizirani();
                    List<Racun> racuni = getRacune(data);
                    if (racuni.size() > 0) {
                        ispisiRacune("Nefiskalizirani računi", data, racuni);
                    } else {
                        JOptionPane.showMessageDialog(null, "Ne postoje nefiskalizirani računi za to razdoblje", "Info", JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            }
        });
    }

    /**
     * Delivers the result of the validation of chosen dates
     * @return true if selected dates are OK, otherwise shows a message with a warning
     */
    private boolean provjeriDatume() {
        Date datumOd = getOdDate();
        Date datumDo = getDoDate();
        if (datumOd == null || datumDo == null) {
            JOptionPane.showMessageDialog(null, "Unesite datume!", "Greška", JOptionPane.ERROR_MESSAGE);
            return false;
        } else {
            // A start date after the end date is rejected.
            if (DateUtilities.compare(datumOd, datumDo) > 0) {
                JOptionPane.showMessageDialog(null, "Razdoblje nije ispravno!", "Greška", JOptionPane.ERROR_MESSAGE);
                return false;
            } else if ((DateUtilities.compare(datumOd, poslovniProstorDataService.find().getDatumFiskalizacije()) < 0)) {
                JOptionPane.showMessageDialog(null, "Datum treba biti veći od datuma početka fiskalizacije!", "Greška", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            return true;
        }
    }

    /**
     * Uses printer to show a preview of the report about invoices
     * @param title - Title of the report
     * @param data - Konobar naplata data
     * @param racuni - Invoices, the first one supplies the report header
     */
    private void ispisiRacune(String title, List<KonobarNaplataData> data, List<Racun> racuni) {
        String header = "";
        String naplatniUredjaj = "";
        String poslovniProstor = "";
        String printer = "";
        // The header fields stay empty strings when there are no invoices.
        if (racuni.size() > 0) {
            Racun racun = racuni.get(0);
            header = racun.getNaziv();
            naplatniUredjaj = racun.getOznakaNaplatnogUredjaja();
            poslovniProstor = racun.getOznakaPoslovnogProstora();
            printer = racun.getMjenjacnica().getPrinter();
        }
        // The report prints the current time as its creation date.
        RacunByNacinNaplateTemplate racunByNacinNaplateTemplate = new RacunByNacinNaplateTemplate(getOdDateString(), getDoDateString(), naplatniUredjaj, new Date(), data, header, title, poslovniProstor);
        try {
            izvjestajPrinter.showIzvjestajPreview(racunByNacinNaplateTemplate);
        } catch (JRException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.getMessage(), "Greška", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Finds invoices by the date of the first data entry
     * @param data - Konobar naplata data
     * @return Returns all invoices which were found, returns a new empty list if no data is given
     */
    private List<Racun> getRacune(List<KonobarNaplataData> data) {
        // Invoices are looked up only for the date of the first row. Empty data gives an empty
        // list, so the caller shows its no-invoices message.
        if (data.size() > 0) {
            return racunDataService.findByDate(data.get(0).getDatum());
        }
        return new ArrayList<>();
    }

    /**
     * Gets data about all invoices between two given dates
     * @return List of data
     */
    public List<KonobarNaplataData> getData() {
        List<KonobarNaplataData> konobarNaplataDatas = new ArrayList<>();
        Date odDate = getOdDate();
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(odDate);

        // The end date is inclusive. The dates are compared by day, whatever time each chooser holds.
        while (DateUtilities.compare(odDate, getDoDate()) <= 0) {
            List<Racun> racuni = racunDataService.findByDate(odDate);
            for (Iterator<Racun> itr = racuni.iterator(); itr.hasNext(); ) {
                Racun racun = itr.next();
                KonobarNaplataData konobarNaplataData =
                        new KonobarNaplataData(racun.getOdgovornaOsoba().getIme(), racun.getNacinPlacanja() + " " + dateFormat.format(racun.getDatumVrijeme()), Integer.valueOf(racun.getRedniBrojRacuna()), racun.getDatumVrijeme(), odDate, racun.getNetto());
                konobarNaplataDatas.add(konobarNaplataData);
            }
            c.add(Calendar.DAY_OF_MONTH, 1);
            odDate = c.getTime();
        }
        return konobarNaplataDatas;
    }

    /**
     * Gets data about all invoices logged for the report between two given dates
     * @return List of data
     */
    public List<KonobarNaplataData> getDataPU() {
        List<KonobarNaplataData> konobarNaplataDatas = new ArrayList<>();
        Date odDate = getOdDate();
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(odDate);

        // Same day-by-day walk as getData, but it reads invoices logged for the report.
        while (DateUtilities.compare(odDate, getDoDate()) <= 0) {
            List<Racun> racuni = racunDataService.findLogForReportByDate(odDate);
            for (Iterator<Racun> itr = racuni.iterator(); itr.hasNext(); ) {
                Racun racun = itr.next();
                KonobarNaplataData konobarNaplataData =
                        new KonobarNaplataData(racun.getOdgovornaOsoba().getIme(), racun.getNacinPlacanja() + " " + dateFormat.format(racun.getDatumVrijeme()), Integer.valueOf(racun.getRedniBrojRacuna()), racun.getDatumVrijeme(), odDate, racun.getNetto());
                konobarNaplataDatas.add(konobarNaplataData);
            }
            c.add(Calendar.DAY_OF_MONTH, 1);
            odDate = c.getTime();
        }
        return konobarNaplataDatas;
    }

    /**
     * Gets data about all nonfiscalized invoices between two given dates
     * @return List of data
     */
    public List<KonobarNaplataData> getDataNeFiskalizirani() {
        List<KonobarNaplataData> konobarNaplataDatas = new ArrayList<>();
        Date odDate = getOdDate();
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(odDate);

        // Same day-by-day walk as getData, but it reads only invoices that were not fiscalized.
        while (DateUtilities.compare(odDate, getDoDate()) <= 0) {
            List<Racun> racuni = racunDataService.findAllNefiskaliziraniByDate(odDate);
            for (Iterator<Racun> itr = racuni.iterator(); itr.hasNext(); ) {
                Racun racun = itr.next();
                KonobarNaplataData konobarNaplataData =
                        new KonobarNaplataData(racun.getOdgovornaOsoba().getIme(), racun.getNacinPlacanja() + " " + dateFormat.format(racun.getDatumVrijeme()), Integer.valueOf(racun.getRedniBrojRacuna()), racun.getDatumVrijeme(), odDate, racun.getNetto());
                konobarNaplataDatas.add(konobarNaplataData);
            }
            c.add(Calendar.DAY_OF_MONTH, 1);
            odDate = c.getTime();
        }
        return konobarNaplataDatas;
    }

    /**
     * Gets configuration data from the properties configuration service
     * @return Configuration data
     */
    private Configuration getConfiguration() {
        return propertiesConfigurationService.findConfiguration();
    }

    /**
     * Transforms date to String
     * @param date
     * @return String of data
     */
    private String formatDate(Date date) {
        return dateFormat.format(date);
    }

    /**
     * Formats the opening date
     * @return String of the opening date
     */
    private String getOdDateString() {
        Date date = getOdDate();
        if (null != date) {
            return formatDate(date);
        } else {
            return "";
        }
    }

    private Date getOdDate() {
        return uiIzvjestajiPanel.getDateChooserOd().getDate();
    }

    /**
     * Formats the closing date
     * @return String of the closing date
     */
    private String getDoDateString() {
        Date date = getDoDate();
        if (null != date) {
            return formatDate(date);
        } else {
            // When no end date is chosen, the label falls back to the start date, so it reads as a
            // single-day range.
            return getOdDateString();
        }
    }

    private Date getDoDate() {
        return uiIzvjestajiPanel.getDateChooserDo().getDate();
    }
}
