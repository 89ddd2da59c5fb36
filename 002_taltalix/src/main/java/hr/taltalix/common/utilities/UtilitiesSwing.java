/*
 * Static helpers that place and size windows against the default screen.
 */
package hr.taltalix.common.utilities;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * Window placement helpers.
 */
public class UtilitiesSwing {

    private UtilitiesSwing() {
    }

    public static void centerOnScreen(Window window) {
        // A null component centres the window on the screen.
        window.setLocationRelativeTo(null);
    }

    /**
     * Sets the size, no larger than the screen.
     */
    public static void safeSetSize(Window window, int width, int height) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // Each side is clamped on its own: 2000x600 on a 1920x1080 screen becomes 1920x600.
        window.setSize(Math.min(width, screen.width), Math.min(height, screen.height));
    }
}
