/*
 * Edits the one stored business-premises record: init copies it into the panel's fields and date
 * choosers and registers listeners on the send, save and close buttons. Saving validates the form,
 * refuses changes to the fiscalization date, OIB and both marks once receipts exist, and only then
 * builds and saves a new record. Sending and closing save first and, on success, read the form
 * again, build a FiskalniProstor and send it through IIIFiskalClient to the server and port from
 * the configuration service, closing adding the mark "Z". The controller keeps no state beyond its
 * three references, so each action rereads the form and configuration.
 */
package hr.taltalix.mjenjacnicaFiskal.gui;

import hr.taltalix.common.utilities.DateUtilities;
import hr.taltalix.fiskalizacija.FiskalniProstor;
import hr.taltalix.fiskalizacija.IIIFiskalClient;
import hr.taltalix.fiskalizacija.IIIFiskalException;
import hr.taltalix.fiskalizacija.IIIFiskalProstor;
import hr.taltalix.fiskalizacija.IIIFiskalResponse;
import hr.taltalix.mjenjacnicaFiskal.model.data.PoslovniProstor;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.PoslovniProstorDataService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.PropertiesConfigurationService;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class UiPoslovniProstorController {

    private UiPoslovniProstorPanel uiPoslovniProstorPanel;
    private PoslovniProstorDataService poslovniProstorDataService;
    private PropertiesConfigurationService propertiesConfigurationService;


    /**
     * Only stores the collaborators; init must be called afterwards, because until then the panel
     * shows no stored data and its buttons have no listeners.
     */
    public UiPoslovniProstorController(UiPoslovniProstorPanel uiPoslovniProstorPanel, PropertiesConfigurationService propertiesConfigurationService, PoslovniProstorDataService poslovniProstorDataService) {
        this.uiPoslovniProstorPanel = uiPoslovniProstorPanel;
        this.propertiesConfigurationService = propertiesConfigurationService;
        this.poslovniProstorDataService = poslovniProstorDataService;
    }

    /**
     * Uses the record from find without a null check, so find must return one. Each call adds
     * another listener to each of the three buttons, so a second call would run every action twice
     * per click.
     */
    public void init() {
        PoslovniProstor poslovniProstor = poslovniProstorDataService.find(); //nadjem poslovni prostor u bazi
        // Dates are copied only when stored, so a missing date leaves the chooser holding whatever
        // it already had.
        if (poslovniProstor.getDatumPocetkaPrimjene() != null) {
            uiPoslovniProstorPanel.getDatumPocetkaPrimjeneDateChooser().setDate(poslovniProstor.getDatumPocetkaPrimjene()); //ako postoji datum datum pocetka primjene prikazi ga
        }
        if (poslovniProstor.getDatumFiskalizacije() != null) {
            uiPoslovniProstorPanel.getDatumPocetkaFiskalizacijeJDateChooser().setDate(poslovniProstor.getDatumFiskalizacije()); // ako postoji datum datum fiskalizacije prikazi ga
        }
        //prikazem sve podatke iz baze u formu
        uiPoslovniProstorPanel.getOibProstoraTextField().setText(poslovniProstor.getOib());
        uiPoslovniProstorPanel.getUlicaTextField().setText(poslovniProstor.getUlica());
        uiPoslovniProstorPanel.getKucniBrojTextField().setText(poslovniProstor.getKucniBroj());
        uiPoslovniProstorPanel.getKucniBrojDodatakTextField().setText(poslovniProstor.getKucniBrojDodatak());
        uiPoslovniProstorPanel.getBrojPosteTextField().setText(poslovniProstor.getBrojPoste());
        uiPoslovniProstorPanel.getNaseljeTextField().setText(poslovniProstor.getNaselje());
        uiPoslovniProstorPanel.getRadnoVrijemeTextField().setText(poslovniProstor.getRadnoVrijeme());
        uiPoslovniProstorPanel.getOznakaNaplatnogUredajaTextField().setText(poslovniProstor.getOznakaNaplatnogUredaja());
        uiPoslovniProstorPanel.getOznakaPoslovnogProstoraTextField().setText(poslovniProstor.getOznakaPoslovnogProstora());

        uiPoslovniProstorPanel.getNazivTextArea().setText(poslovniProstor.getNaziv());
        uiPoslovniProstorPanel.getFooterTextArea().setText(poslovniProstor.getPodnozje());

        /*
        ActionListener koji se izvrsava kada se pritisne Button "Posalji"
        Pitamo korisnika da li je siguran da zeli spremiti i poslati podatke u Poreznu upravu
        Ako odabere "Da", prvo se spreme podaci u bazi i zatim se salju u Poreznu upravu!
        */
        uiPoslovniProstorPanel.getPosaljiButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Object[] options = {"Da", "Ne"};
                // With DEFAULT_OPTION and custom options the dialog returns the index of the
                // chosen button: "Da" is 0, which equals YES_OPTION, "Ne" is 1, and closing the
                // dialog returns CLOSED_OPTION (-1); "Ne" is preselected.
                int value = JOptionPane.showOptionDialog(
                        null,
                        "Želite li spremiti i poslati poslovni prostor u Poreznu upravu?",
                        "Odaberi",
                        JOptionPane.DEFAULT_OPTION,
                        JOptionPane.WARNING_MESSAGE,
                        null,
                        options,
                        "Ne"
                );


                if (value == JOptionPane.YES_OPTION) {
                    // odabrao je YES
                    // spremi i posalji poslovni prostor u Poreznu Upravu
                    if (spremiProstor()) {
                        // Sending runs only when the save returned true, so a form that failed any
                        // check is never sent.
                        posaljiProstor(false);
                    }
                }

            }
        });
        /*
        ActionListener koji se izvrsava kada se pritisne Button "Spremi"
        Poziva se metoda spremiProstor
        */
        uiPoslovniProstorPanel.getSpremiButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The boolean result is not needed here; a failure has already shown its own
                // dialog.
                spremiProstor();
            }
        });

        /*
        ActionListener koji se izvrsava kada se pritisne Button "Zatvori"
        Pitamo korisnika da li je siguran da zeli zatvoriti prostor i poslati podatke u Poreznu upravu
        Ako odabere "Da", prvo se spreme podaci i zatim se salju u Poreznu upravu!
        */
        uiPoslovniProstorPanel.getZatvoriButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Object[] options = {"Da", "Ne"};
                int value = JOptionPane.showOptionDialog(
                        null,
                        "Želite li zatvoriti poslovni prostor i poslati podatke u Poreznu upravu?",
                        "Odaberi",
                        JOptionPane.DEFAULT_OPTION,
                        JOptionPane.WARNING_MESSAGE,
                        null,
                        options,
                        "Ne"
                );
                if (value == JOptionPane.YES_OPTION) {
                    // odabrao je YES
                    // poziva se metoda za zatvaranje prostora
                    if (spremiProstor()) {
                        // If the save fails, nothing is sent and the premises are not closed.
                        zatvoriProstor();
                    }

                }

            }
        });
    }

    /**
     * Runs the three format checks first, whatever the stored state, then, only when receipts
     * exist for the premises, requires the fiscalization date, OIB and both marks to stay as
     * stored; with no receipts it returns after the format checks and anything may change. The
     * first failing check throws, and spremiProstor's catch turns it into a dialog.
     */
    private void provjeriIzmjene(String oznakaPoslovnogProstora, String oznakaNaplatnogUredjaja) throws Exception {
        provjeriOib();
        provjeriKucniBroj();
        provjeriKucniBrojDodatak();

        // The marks arrive as parameters because the caller has already validated them; the date
        // and OIB are read from the panel here.
        PoslovniProstor poslovniProstor = poslovniProstorDataService.find();
        Date date = uiPoslovniProstorPanel.getDatumPocetkaFiskalizacijeJDateChooser().getDate();
        Date stariDatum = poslovniProstor.getDatumFiskalizacije();

        if (!poslovniProstorDataService.postojeRacuniZaPoslovniProstor()) return;

            Calendar c = Calendar.getInstance();
            c.setTime(date);
            // The test below groups as year < 2012 OR (stored date present AND different): a
            // chosen year of 2011 is rejected even with no stored date, and with a stored date any
            // other date is rejected. Equality is decided by DateUtilities.compare returning 0.
            int year = c.get(Calendar.YEAR);

            // ako postoje racuni, datum fiskalizacije se ne smije mijenjati
            if ((year < 2012) || (stariDatum != null) && (DateUtilities.compare(stariDatum, date) != 0)) {
                throw new Exception("Postoje računi! Ne može se mijenjati datum!");
            } else {
                // OIB is compared with the raw text-field value, marks with the validated strings;
                // a stored OIB differing in any digit from the form value throws once receipts
                // exist.
                if (!poslovniProstor.getOib().equals(uiPoslovniProstorPanel.getOibProstoraTextField().getText())) {
                    throw new Exception("\nOIB nije dozvoljeno mijenjati. \nPostoje računi povezani s tim brojem!");
                }
                if (!poslovniProstor.getOznakaPoslovnogProstora().equals(oznakaPoslovnogProstora)) {
                    throw new Exception("\nPoslovni prostor nije dozvoljeno mijenjati. \nPostoje računi povezani s tim brojem!");
                }
                if (!poslovniProstor.getOznakaNaplatnogUredaja().equals(oznakaNaplatnogUredjaja)) {
                    throw new Exception("\nNaplatni uređaj nije dozvoljeno mijenjati. \nPostoje računi povezani s tim brojem!");
                }
            }



    }

    /* save poslovni prostor to database */
    private boolean spremiProstor() {
        // Reads and validates both marks first, so the same checked strings are compared in
        // provjeriIzmjene and stored in the record. Any exception from the checks or from filling
        // the record is caught. Its dialog shows the exception object itself, so the text begins
        // with the exception's class name, and the leading newline in most messages moves the
        // message below it. The result gates sending and closing.
        boolean salji = true;
        // A new object is filled from the form; the record that find returned is not reused here.
        PoslovniProstor poslovniProstor = new PoslovniProstor();
        try {
            String oznakaPoslovnogProstora = getOznakaPoslovnogProstora();
            String oznakaNaplatnogUredjaja = getOznakaNaplatnogUredjaja();
            provjeriIzmjene(oznakaPoslovnogProstora, oznakaNaplatnogUredjaja);

            poslovniProstor.setOib(uiPoslovniProstorPanel.getOibProstoraTextField().getText());
            poslovniProstor.setUlica(uiPoslovniProstorPanel.getUlicaTextField().getText());
            // House number and suffix are stored trimmed, matching the trimmed text their checks
            // validated; the other text fields are stored as typed.
            poslovniProstor.setKucniBroj(uiPoslovniProstorPanel.getKucniBrojTextField().getText().trim());
            poslovniProstor.setKucniBrojDodatak(uiPoslovniProstorPanel.getKucniBrojDodatakTextField().getText().trim());
            poslovniProstor.setBrojPoste(uiPoslovniProstorPanel.getBrojPosteTextField().getText());
            poslovniProstor.setNaselje(uiPoslovniProstorPanel.getNaseljeTextField().getText());
            poslovniProstor.setRadnoVrijeme(uiPoslovniProstorPanel.getRadnoVrijemeTextField().getText());
            // The same fixed value is set on the object sent in posaljiProstor.
            poslovniProstor.setSpecNamj("94114100359");
            poslovniProstor.setDatumPocetkaPrimjene(uiPoslovniProstorPanel.getDatumPocetkaPrimjeneDateChooser().getDate());
            poslovniProstor.setDatumFiskalizacije(uiPoslovniProstorPanel.getDatumPocetkaFiskalizacijeJDateChooser().getDate());
            poslovniProstor.setOznakaPoslovnogProstora(oznakaPoslovnogProstora);
            poslovniProstor.setOznakaNaplatnogUredaja(oznakaNaplatnogUredjaja);

            String nazivPoslovnogProstora = uiPoslovniProstorPanel.getNazivTextArea().getText();
            // Texts over 250 characters are cut to the first 250, e.g. a 300-character name is
            // stored as 250 characters.
            poslovniProstor.setNaziv(nazivPoslovnogProstora.length() > 250 ? nazivPoslovnogProstora.substring(0, 250) : nazivPoslovnogProstora);
            String podnozjeRacuna = uiPoslovniProstorPanel.getFooterTextArea().getText();
            poslovniProstor.setPodnozje(podnozjeRacuna.length() > 250 ? podnozjeRacuna.substring(0, 250) : podnozjeRacuna);

        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e, "Greška", JOptionPane.ERROR_MESSAGE);
            salji = false;
        }


        // Reached with salji still true only when every check and assignment above succeeded.
        if (salji) {
            poslovniProstorDataService.save(poslovniProstor);
            JOptionPane.showMessageDialog(null, "Prostor je uspješno spremljen.");

        }
        return salji;
    }

     /* Provjerava OIB da li se sastoji samo od brojeva i da li ima 11 znakova */
    private void provjeriOib() throws ParseException {
        // The anchored pattern makes find act as a whole-text match: only one or more digits pass,
        // with no spaces, since this field is not trimmed. Length is then counted in bytes; ASCII
        // digits take one byte each in common charsets such as UTF-8, so this is the digit count:
        // "1234567890" passes the pattern and fails here with 10.
        String brojZaProvjeru = "";

        Pattern p = Pattern.compile("(^[0-9]+$)"); //provjerava samo brojeve
        Matcher m = p.matcher(uiPoslovniProstorPanel.getOibProstoraTextField().getText());


        if (m.find()) {
            brojZaProvjeru = m.group(1);
        } else {
            throw new ParseException("\n" + "OIB mora sadržavati samo brojeve,\ni mora imati 11 znakova.", 0);

        }

        if (brojZaProvjeru.getBytes().length != 11) {
            throw new ParseException("\n" + "OIB mora imati 11 znakova.", 0);
        }
    }

    /* Provjerava kucni broj da li se sastoji samo od brojeva */
    private void provjeriKucniBroj() throws ParseException {
        // The * quantifier lets an empty field pass, and since the text is trimmed first a blank
        // field passes too; "12" passes and "12a" throws.
        Pattern p = Pattern.compile("(^[0-9]*$)");
        Matcher m = p.matcher(uiPoslovniProstorPanel.getKucniBrojTextField().getText().trim());
        if (m.find()) {
            String broj = m.group(1);
        } else {
            throw new ParseException("Kućni broj mora sadržavati samo brojeve.", 0);

        }
    }

    /* Provjerava kucni broj dodatak da li se sastoji samo od slova i da li ima najvise 4 znaka */
    private void provjeriKucniBrojDodatak() throws ParseException {
        // ASCII letters only, empty allowed after trimming, then at most four: "bis" passes,
        // "abcde" fails the length test, and "b2" or a letter with a diacritic fails the pattern.
        String brojZaProvjeru = "";

        Pattern p = Pattern.compile("(^[a-zA-Z]*$)");

        Matcher m = p.matcher(uiPoslovniProstorPanel.getKucniBrojDodatakTextField().getText().trim());
        if (m.find()) {
            brojZaProvjeru = m.group(1);
        } else {
            throw new ParseException("Dodatak kućnom broj mora sadržavati samo znakove.", 0);

        }
        if (brojZaProvjeru.getBytes().length > 4) {
            throw new ParseException("\n" + "Dodatak kućnom broju mora sadržavati samo slova, \n i može imati najviše 4 znaka.", 0);
        }
    }

    /**
     * Returns the device mark as typed, untrimmed, once it is one or more digits, at most 20 long
     * and not starting with zero: "7" passes, while "007", "0" and any 21-digit number throw.
     */
    private String getOznakaNaplatnogUredjaja() throws ParseException {
        String brojZaProvjeru = "";

        Pattern p = Pattern.compile("(^[0-9]+$)"); //provjerava samo brojeve
        Matcher m = p.matcher(uiPoslovniProstorPanel.getOznakaNaplatnogUredajaTextField().getText());


        if (m.find()) {
            brojZaProvjeru = m.group(1);
        } else {
            throw new ParseException("\n" + "Oznaka naplatnog uređaja mora sadržavati samo brojeve,\nmože imati najviše 20 znakova, i ne smije započeti sa nulom", 0);

        }

        if (brojZaProvjeru.getBytes().length > 20 || brojZaProvjeru.startsWith("0")) {
            throw new ParseException("\n" + "Oznaka naplatnog uređaja može imati najviše 20 znakova\n i ne smije započeti sa nulom.", 0);
        }
        return brojZaProvjeru;
    }

    /**
     * The text must be 1 to 20 ASCII letters or digits. Length is counted in bytes before
     * matching, but matching text has one byte per character in common charsets, so accepted text
     * is at most 20 characters; empty text fails because of the + quantifier.
     */
    public String getOznakaPoslovnogProstora() throws ParseException {
        String unetaOznakaPoslovnogProstora = "";

        Pattern p = Pattern.compile("^[0-9a-zA-Z]+$");

        String tekst = uiPoslovniProstorPanel.getOznakaPoslovnogProstoraTextField().getText();
        if (tekst.getBytes().length > 20) {
            throw new ParseException("\n" + "Oznaka poslovnog prostora može imati najviše 20 znakova.", 0);
        }
        Matcher m = p.matcher(tekst);
        if (m.matches()) {
            unetaOznakaPoslovnogProstora = tekst;
        } else {
            throw new ParseException("\n" + "Oznaka poslovnog prostora nije dobro formirana. \n" +
                    "Ne smije sadržavati posebne znakove.", 0);

        }

        return unetaOznakaPoslovnogProstora;
    }

    /*
     šalje podatke iz forme u Poreznu upravu
     posaljiProstor(false) - prostor se šalje
     posaljiProstor(true) - prostor se zatvara
    */
    private void posaljiProstor(boolean zatvaranje) {
        // Reads every value from the form again rather than from the saved record, relying on
        // spremiProstor having just validated the same text. A new client is built on each call
        // with the server and port looked up now.
        boolean salji = true;
        IIIFiskalClient client = new IIIFiskalClient(getFiskalServer(), getFiskalPort());
        FiskalniProstor fiskalProstor = new FiskalniProstor();
        // The timestamp is the current time, formatted by DateUtilities with the value of the
        // panel's static getDateTime.
        fiskalProstor.setDatumVrijeme(DateUtilities.getFormatted(new Date(), UiPoslovniProstorPanel.getDateTime()));
        fiskalProstor.setOib(uiPoslovniProstorPanel.getOibProstoraTextField().getText());
        fiskalProstor.setOznakaPoslovnogProstora(uiPoslovniProstorPanel.getOznakaPoslovnogProstoraTextField().getText());
        fiskalProstor.setUlica(uiPoslovniProstorPanel.getUlicaTextField().getText());

        String kucniBroj = uiPoslovniProstorPanel.getKucniBrojTextField().getText().trim();
        // A blank house number or suffix, which the save checks allow, is simply not set on the
        // object to send.
        if (kucniBroj.length() > 0) {
            fiskalProstor.setKucniBroj(kucniBroj);
        }
        String kucniBrojDodatak = uiPoslovniProstorPanel.getKucniBrojDodatakTextField().getText().trim();
        if (kucniBrojDodatak.length() > 0) {
            fiskalProstor.setKucniBrojDodatak(kucniBrojDodatak);
        }
        fiskalProstor.setBrojPoste(uiPoslovniProstorPanel.getBrojPosteTextField().getText());
        fiskalProstor.setNaselje(uiPoslovniProstorPanel.getNaseljeTextField().getText());
        fiskalProstor.setRadnoVrijeme(uiPoslovniProstorPanel.getRadnoVrijemeTextField().getText());

        Date date = uiPoslovniProstorPanel.getDatumPocetkaPrimjeneDateChooser().getDate();
        // A missing start date shows an error and clears salji, so nothing is sent; the caller has
        // already saved the record by then.
        if (date == null) {
            salji = false;
            JOptionPane.showMessageDialog(null, "Unesite datum početka primjene!", "Greška", JOptionPane.ERROR_MESSAGE);
        }
        fiskalProstor.setDatumPocetkaPrimjene(DateUtilities.getFormatted(date));

        fiskalProstor.setSpecNamj("94114100359");

        // The closing mark "Z" is the only difference between sending and closing.
        if (zatvaranje) {
            fiskalProstor.setOznakaZatvaranja("Z");
        }


        if (salji) {
            IIIFiskalResponse odgovor = null;
            // An IIIFiskalException ends the method after a generic dialog that shows none of its
            // details.
            try {
                odgovor = client.posaljiFiskalniProstor(createFiskalniProstor(fiskalProstor));
            } catch (IIIFiskalException e) {
                JOptionPane.showMessageDialog(null, "Greška kod slanja prostora.", "Greška", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // A response that arrives is either an error, shown with its code and message and also
            // printed to standard output, or a success.
            if (odgovor.isErrorResponse()) {
                JOptionPane.showMessageDialog(null, odgovor.getSifraGreskeIPoruka(), "Greška", JOptionPane.ERROR_MESSAGE);
                System.out.println("= Greška =");
                System.out.println(odgovor.getSifraGreskeIPoruka());
            } else {

                JOptionPane.showMessageDialog(null, "Prostor je uspješno poslan.");
                System.out.println("= Uspjeh =");
            }
        }
    }
    /**
     * Sends the same form data with the closing flag set; the caller has already saved the form.
     */
    private void zatvoriProstor() {
        posaljiProstor(true);
    }

    /**
     * Converts the filled FiskalniProstor through IIIFiskalProstor's factory into the object the
     * client sends.
     */
    private static IIIFiskalProstor createFiskalniProstor(FiskalniProstor fiskalProstor) {
        return IIIFiskalProstor.createIIIFiskalProstor(fiskalProstor);
    }

    /**
     * Configuration is looked up on every call, so a changed server or port applies from the next
     * send; posaljiProstor calls this and getFiskalPort separately, one lookup each.
     */
    public String getFiskalServer() {
        return propertiesConfigurationService.findConfiguration().getFiskalServer();
    }

    public int getFiskalPort() {
        return propertiesConfigurationService.findConfiguration().getPortFiskalServera();
    }

}
