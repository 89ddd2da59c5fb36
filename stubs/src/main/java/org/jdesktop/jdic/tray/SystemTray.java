/*
 * Stand-in for JDIC's system tray (org.jdesktop.jdic, not served by any registry): hands the
 * icons on to java.awt.SystemTray.
 */
package org.jdesktop.jdic.tray;

import java.awt.AWTException;

public class SystemTray {

    private static final SystemTray INSTANCE = new SystemTray();

    public static SystemTray getDefaultSystemTray() {
        return INSTANCE;
    }

    /**
     * @throws UnsupportedOperationException if the desktop has no system tray
     */
    public void addTrayIcon(TrayIcon trayIcon) {
        try {
            java.awt.SystemTray.getSystemTray().add(trayIcon.getAwtTrayIcon());
        } catch (AWTException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
