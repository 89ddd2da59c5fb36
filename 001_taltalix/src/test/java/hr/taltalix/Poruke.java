package hr.taltalix;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import net.sf.jasperreports.view.JRViewer;

import org.junit.Assume;
import org.junit.rules.ExternalResource;

/**
 * Test rule for code that talks to the user through modal JOptionPane dialogs: each one is closed
 * as soon as it opens and its message kept; so is a report preview (JRViewer), kept by its title.
 * Needs a display (xvfb-run); the test is skipped without one.
 */
public class Poruke extends ExternalResource implements AWTEventListener {

    private final List<String> poruke = new ArrayList<String>();

    @Override
    protected void before() {
        // Assume rather than assert: without a display no dialog can open, so the test is reported
        // skipped instead of failed.
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.WINDOW_EVENT_MASK);
    }

    @Override
    protected void after() {
        // The toolkit listener is global, so it is removed here or it would go on closing dialogs
        // in later tests.
        Toolkit.getDefaultToolkit().removeAWTEventListener(this);
    }

    public void eventDispatched(AWTEvent event) {
        if (event.getID() == WindowEvent.WINDOW_OPENED && event.getSource() instanceof JDialog) {
            JDialog dialog = (JDialog) event.getSource();
            Component sadrzaj = dialog.getContentPane().getComponent(0);
            // Other dialogs, such as the one a test builds around its own panel, are left open.
            if (sadrzaj instanceof JOptionPane || sadrzaj instanceof JRViewer) {
                // eventDispatched runs on the event thread while uzmi runs on the test thread,
                // hence the shared lock.
                synchronized (poruke) {
                    // String.valueOf, because a JOptionPane message may be any object, not only a
                    // String.
                    poruke.add(sadrzaj instanceof JRViewer ? dialog.getTitle()
                            : String.valueOf(((JOptionPane) sadrzaj).getMessage()));
                }
                dialog.dispose();
                // A dialog shown off the event thread may not be waiting yet when the first dispose
                // comes, and would then wait for ever; a second one releases it.
                Timer opet = new Timer(500, e -> dialog.dispose());
                opet.setRepeats(false);
                opet.start();
            }
        }
    }

    /** The messages shown so far, and forgets them. */
    public List<String> uzmi() {
        synchronized (poruke) {
            List<String> shown = new ArrayList<String>(poruke);
            poruke.clear();
            return shown;
        }
    }
}
