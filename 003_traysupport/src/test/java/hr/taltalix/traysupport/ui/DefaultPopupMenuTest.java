/*
 * Drives a DefaultPopupMenu over a TrayApplication with a recording Server, clicking Stop and
 * Start and checking which item is enabled and which server calls were made.
 */
package hr.taltalix.traysupport.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hr.taltalix.traysupport.application.Server;
import hr.taltalix.traysupport.application.TrayApplication;

import java.awt.Component;

import javax.swing.JMenuItem;

import org.junit.Test;

public class DefaultPopupMenuTest {

    /**
     * Server calls in order, each followed by a space, so the whole sequence is compared as one
     * string.
     */
    private final StringBuilder calls = new StringBuilder();

    private final Server server = new Server() {
        public void start() {
            calls.append("start ");
        }

        public void stop() {
            calls.append("stop ");
        }
    };

    /**
     * Finds an item by its exact text among the menu's direct components; a missing item fails the
     * test with that text as the message.
     */
    private static JMenuItem item(DefaultPopupMenu menu, String text) {
        for (Component component : menu.getComponents()) {
            if (component instanceof JMenuItem && ((JMenuItem) component).getText().equals(text)) {
                return (JMenuItem) component;
            }
        }
        throw new AssertionError(text);
    }

    @Test
    public void stopAndStartReachTheServerAndSwapWhichItemIsEnabled() {
        TrayApplication application = new TrayApplication(server, null, null);
        DefaultPopupMenu menu = new DefaultPopupMenu(application, true);
        // The server is started through the application before any click, which gives the first
        // start in calls.
        application.startServer();
        assertFalse(item(menu, "Start").isEnabled());

        item(menu, "Stop").doClick();
        assertFalse(item(menu, "Stop").isEnabled());
        assertTrue(item(menu, "Start").isEnabled());

        item(menu, "Start").doClick();
        assertTrue(item(menu, "Stop").isEnabled());
        // The first start comes from startServer; the stop and the second start come from the two
        // clicks.
        assertEquals("start stop start ", calls.toString());
    }
}
