/*
 * Switches the application's tray icon between the default and red images. It remembers the
 * current colour, so each switch happens only from the opposite state. Both methods do nothing
 * while the application or its tray icon is null.
 */
package hr.taltalix.traysupport.application;

import hr.taltalix.traysupport.ui.DefaultTrayIcon;

public class TrayIconChanger {

    private TrayApplication application;

    private TrayIconColor trayIconColor = TrayIconColor.DEFAULT;

    public TrayIconChanger(TrayApplication application) {
        this.application = application;
    }

    public void setRedTrayIcon() {
        // Repeated calls do nothing, so setIcon runs once per change of colour.
        if (application != null && application.getTrayIcon() != null && trayIconColor == TrayIconColor.DEFAULT) {
            application.getTrayIcon().setIcon(DefaultTrayIcon.RED_TRAY_ICON);
            trayIconColor = TrayIconColor.RED;
        }
    }

    public void setDefaultTrayIcon() {
        if (application != null && application.getTrayIcon() != null && trayIconColor == TrayIconColor.RED) {
            application.getTrayIcon().setIcon(DefaultTrayIcon.DEFAULT_TRAY_ICON);
            trayIconColor = TrayIconColor.DEFAULT;
        }
    }

}
