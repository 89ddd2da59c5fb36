/*
 * Runs a polling server that keeps handing invoices (Racun) to a fiscal processor. Each call to
 * process starts a new worker thread and then sleeps for the configured period. The worker takes a
 * static lock, fetches a batch, and marks and saves each invoice as sent. After releasing the lock
 * it passes each invoice to a processor built by the subclass, then sets the tray icon from
 * whether unfiscalised invoices remain. Before polling, prepare checks the stored serial against
 * one derived from hashes, prompting for it if needed, and then runs the version update; the
 * injected services must be set before either runs.
 */
package hr.taltalix.mjenjacnicaFiskal.model;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.mjenjacnicaFiskal.gui.SerialJDialog;
import hr.taltalix.mjenjacnicaFiskal.gui.UiMainPanelFactory;
import hr.taltalix.mjenjacnicaFiskal.model.data.Racun;
import hr.taltalix.mjenjacnicaFiskal.model.data.Serial;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.ConfigurationService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.RacunDataService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.SerialDataService;
import hr.taltalix.mjenjacnicaFiskal.model.data.persistence.VerzijaDataService;
import hr.taltalix.traysupport.application.AbstractServerFrame;
import hr.taltalix.traysupport.application.TrayAwareServer;
import hr.taltalix.traysupport.application.TrayIconChanger;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Subclasses supply only the processor factory; everything else, including the locking and
 * scheduling, lives here.
 */
public abstract class Mje3FServer extends AbstractServerFrame
        implements TrayAwareServer, ApplicationContextAware {

    private static final Log LOGGER = LogFactory.getLog(Mje3FServer.class);

    private RacunDataService racunDataService;

    private SerialDataService serialDataService;
    private VerzijaDataService verzijaDataService;
    private ConfigurationService configurationService;

    private TrayIconChanger trayIconChanger;

    /**
     * Static, so the context set by the latest setApplicationContext call is shared by every
     * instance; showFrame reads it to build the main panel.
     */
    private static ApplicationContext applicationContext;

    private ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(final ApplicationContext applicationContext) throws BeansException {
        Mje3FServer.applicationContext = applicationContext;
    }

    @Override
    public void setTrayIconChanger(final TrayIconChanger trayIconChanger) {
        this.trayIconChanger = trayIconChanger;
    }

    public TrayIconChanger getTrayIconChanger() {
        return trayIconChanger;
    }

    /**
     * Shared by every instance and every batch thread, so at most one thread at a time runs the
     * fetch-and-mark phase; tryLock waits only 500 ms, and a thread that misses it skips the whole
     * batch instead of queueing.
     */
    private static final Lock lock = new ReentrantLock();
    /**
     * A new thread runs this on each fetch; because process sleeps a fixed period without waiting
     * for it, several batch threads can be alive at once, and only the fetch-and-mark phase is
     * serialised by the lock.
     */
    private Runnable processorBatch = new Runnable() {
        @Override
        public void run() {
        Date start = new Date();
        if(LOGGER.isInfoEnabled())
            LOGGER.info("Process started..." + start);
        System.out.println(start + " Start thread");
        List<Racun> racunList = null;
        // Set only after the lock is held, so it gates the processing phase: when the lock was not
        // obtained or the wait was interrupted, racunList stays null and is never iterated.
        boolean dataCatched = false;
        try {
            if (lock.tryLock(500, TimeUnit.MILLISECONDS)) {
                try{
                    if(LOGGER.isInfoEnabled())
                        LOGGER.info(" Start lock..." + start);
                    System.out.println(start + " Start lock");
                    dataCatched = true;
                    racunList = racunDataService.findLastOne();
                    if(LOGGER.isInfoEnabled())
                        LOGGER.info("Dohvaceno" + racunList.size() + start);
                    System.out.println("Dohvaceno" + racunList.size());
                    // Every fetched invoice is saved as sent while the lock is still held, so this
                    // happens before any processor runs and stays even if its processor later
                    // fails.
                    for (Racun racun : racunList) {
                        racun.setPoslano(Boolean.TRUE);
                        System.out.println("Poslano " + racun.getSerijskiBroj() + start);
                        racunDataService.savePoslano(racun);
                    }
                }catch(Exception e){
                    if(LOGGER.isErrorEnabled())
                        LOGGER.error("Greška " + e.getMessage());
                    JOptionPane.showMessageDialog(null,
                            "Došlo je do greške. Ponovno pokrenite aplikaciju!" + e.getMessage());
                    System.exit(0);
                }finally{
                    // Reached only inside the branch where tryLock succeeded, so the unlock always
                    // matches a held lock.
                    lock.unlock();
                    if(LOGGER.isInfoEnabled())
                        LOGGER.info("End lock" + start);
                    System.out.println(start + " End lock");
                }
            }
        } catch (InterruptedException e) {
            if(LOGGER.isInfoEnabled())
                LOGGER.info("Interupt Exception");
            e.printStackTrace();
        } catch(Exception e){
            if(LOGGER.isErrorEnabled())
                LOGGER.error("Greška " + e.getMessage());
            JOptionPane.showMessageDialog(null,
                    "Došlo je do greške. Ponovno pokrenite aplikaciju!" + e.getMessage());
            System.exit(0);
        }
        // Processing runs outside the lock, so another thread can fetch the next batch while this
        // one is still finishing invoices.
        if (dataCatched) {
            for (Racun racun : racunList) {
                try {

                    if(LOGGER.isInfoEnabled())
                        LOGGER.info("Racun na obradi " + racun.getSerijskiBroj() + " " + racun.getRedniBrojRacuna() + " " + start);
                    // Each invoice gets a fresh processor; a ProcessorException is logged and the
                    // loop moves to the next invoice, while any other runtime exception leaves run
                    // and ends this thread.
                    Mje3FProcessor mje3FProcessor = createMje3FProcessor();
                    mje3FProcessor.setRacun(racun);
                    mje3FProcessor.finish();
                } catch (ProcessorException e) {
                    if (LOGGER.isFatalEnabled()) {
                        LOGGER.fatal(e.getMessage(), e);
                    }
                }
            }
            // Only a thread that processed a batch updates the icon: red while unfiscalised
            // invoices remain, default otherwise.
            if(racunDataService.postojeNefiskalizirani()) {
                getTrayIconChanger().setRedTrayIcon();
            } else {
                getTrayIconChanger().setDefaultTrayIcon();
            }
        }
        System.out.println(start + " End thread");
        if(LOGGER.isInfoEnabled())
            LOGGER.info("Process finished... " + start);
        }
    };

    public Mje3FServer() {
        initializeLookAndFeels();
    }

    /**
     * Order matters: the serial is settled first (the dialog exits the application on cancel), and
     * only then does the version update run.
     */
    protected void prepare() throws NoSuchAlgorithmException {
        if (!hasSerial()) {
            enterSerialNumber();
        }
        checkVerzija();
    }

    private void checkVerzija() {
        verzijaDataService.executeAndUpdate();
    }

    /**
     * Returns false without hashing when the stored value is null or empty; otherwise it is valid
     * only if it exactly matches the value derived from the key.
     */
    private boolean hasSerial() {
        Serial serial = serialDataService.find();
        if(serial.getValue() != null && serial.getValue().length() > 0) {
            return checkSerialValue(serial);
        }
        return false;
    }

    /**
     * Hex-encodes the digest with two lowercase digits per byte: the byte is masked to 0..255 and
     * a single-digit result gets a leading zero, e.g. byte -1 gives 255 → "ff" and byte 10 gives
     * "a" → "0a".
     */
    private String calculateSecurityHash(String stringInput, String algorithmName)
            throws NoSuchAlgorithmException {
        String hexMessageEncode = "";
        byte[] buffer = stringInput.getBytes();
        MessageDigest messageDigest = MessageDigest.getInstance(algorithmName);
        messageDigest.update(buffer);
        byte[] messageDigestBytes = messageDigest.digest();
        for (int index = 0; index < messageDigestBytes.length; index++) {
            int countEncode = messageDigestBytes[index] & 0xff;
            if (Integer.toHexString(countEncode).length() == 1) {
                hexMessageEncode = hexMessageEncode + "0";
            }
            hexMessageEncode += Integer.toHexString(countEncode);
        }
        return hexMessageEncode;
    }

    // The expected serial is built from selected characters of the key's concatenated hex digests.
    private boolean checkSerialValue(Serial serial) {
        // The input is lowercased, so keys that differ only in case yield the same expected
        // serial.
        String fullNameString = serial.getKey()
                + " version 1.0" + " MJE3F";
        fullNameString = fullNameString.toLowerCase();
        String serialNumberEncoded = null;
        try {
            serialNumberEncoded = calculateSecurityHash(fullNameString, "MD2") + calculateSecurityHash(fullNameString,
                    "MD5") + calculateSecurityHash(fullNameString, "SHA1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The MD2 and MD5 digests give 32 hex characters each and SHA-1 gives 40, so the
        // concatenation is 104 long and every index picked is in range; the comparison is case
        // sensitive against lowercase hex.
        String serialNumberCalc = "" + serialNumberEncoded.charAt(32)
                + serialNumberEncoded.charAt(76) + serialNumberEncoded.charAt(100) + serialNumberEncoded
                .charAt(50) + serialNumberEncoded.charAt(2) + serialNumberEncoded.charAt(91)
                + serialNumberEncoded.charAt(73) + serialNumberEncoded.charAt(98) + serialNumberEncoded
                .charAt(47) + serialNumberEncoded.charAt(65) + serialNumberEncoded.charAt(18)
                + serialNumberEncoded.charAt(85) + serialNumberEncoded.charAt(27) + serialNumberEncoded
                .charAt(102) + serialNumberEncoded.charAt(15) + serialNumberEncoded.charAt(99);
        return serialNumberCalc.equals(serial.getValue());
    }

    /**
     * The dialog is prefilled with the stored serial; cancelling exits the application, while OK
     * saves the entered serial without checking it here.
     */
    private void enterSerialNumber() {
        SerialJDialog dialog = new SerialJDialog();
        dialog.setSize(700, 200);
        dialog.setPreferredSize(new Dimension(400, 200));
        dialog.pack();
        dialog.setSerial(serialDataService.find());
        centreWindow(dialog);
        dialog.setVisible(true);
        if (!dialog.isOK()) {
            System.exit(0);
        } else {
            serialDataService.save(dialog.getSerial());
        }
    }

    /**
     * fetch returns as soon as the thread starts, so the sleep sets the spacing between batch
     * starts rather than the gap after one finishes; the period is in seconds, e.g. 5 gives 5000
     * ms.
     */
    protected void process() throws Exception {
        fetch();
        Thread.sleep(configurationService.findConfiguration().getPeriod() * 1000);
    }

    private void fetch() throws Exception {
        new Thread(processorBatch).start();
    }

    protected void cleanup() {
    }

    /**
     * Each call builds a new frame; DISPOSE_ON_CLOSE closes only that window, and the size is set
     * before centreWindow so centring uses 800x500.
     */
    public void showFrame() {
        JFrame frame = new JFrame();
        frame.add(UiMainPanelFactory.createMainPanel(getApplicationContext()));
        frame.setVisible(true);
        frame.setSize(800, 500);
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        centreWindow(frame);
    }

    /**
     * Centres using the window's current size, so call it after sizing; e.g. an 800x500 frame on a
     * 1920x1080 screen goes to x=560, y=290.
     */
    public static void centreWindow(Window frame) {
        Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
        int x = (int) ((dimension.getWidth() - frame.getWidth()) / 2);
        int y = (int) ((dimension.getHeight() - frame.getHeight()) / 2);
        frame.setLocation(x, y);
    }

    /**
     * Catching Throwable also covers the Windows look and feel being absent; the system look and
     * feel is then tried, and if that fails too the default stays; the constructor calls this
     * before any component exists.
     */
    public static final void initializeLookAndFeels() {
        try {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (Throwable t) {
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called once per invoice in every batch, outside the lock, and each result is used for that
     * single invoice.
     */
    protected abstract Mje3FProcessor createMje3FProcessor();

    public void setRacunDataService(final RacunDataService racunDataService) {
        this.racunDataService = racunDataService;
    }

    public void setConfigurationService(ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    public void setSerialDataService(SerialDataService serialDataService) {
        this.serialDataService = serialDataService;
    }

    public void setVerzijaDataService(VerzijaDataService verzijaDataService) {
        this.verzijaDataService = verzijaDataService;
    }

}
