package hr.taltalix.traysupport;

import hr.taltalix.traysupport.application.AppLock;
import hr.taltalix.traysupport.application.LogProvider;
import hr.taltalix.traysupport.application.Server;
import hr.taltalix.traysupport.application.TrayApplication;
import hr.taltalix.traysupport.application.TrayAwareServer;
import hr.taltalix.traysupport.application.TrayIconChanger;
import hr.taltalix.traysupport.ui.DefaultTrayIcon;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdesktop.jdic.tray.SystemTray;

/**
 * Template for a tray-hosted server: subclasses supply the server and both log providers, and
 * run() wires them to a system tray icon before serving.
 */
public abstract class Main implements Runnable {

    private static final Log LOGGER = LogFactory.getLog(Main.class);

    public void run() {

        // Only one instance may hold this lock; a second start shows an error dialog and then
        // throws, so no server or tray icon is created.
        if (!AppLock.setLock("MY_CUSTOM_LOCK_KEY")) {
            JOptionPane.showMessageDialog(null, "Only one application instance may run at the same time!",
                    "Error", JOptionPane.ERROR_MESSAGE);
            throw new RuntimeException("Only one application instance may run at the same time!");
        }
        // create application components (server and tray application)
        TrayApplication application = new TrayApplication(createServer(), createServerLogProvider(),
                createErrorLogProvider());
        // Tray setup failures are logged, not rethrown, so the server still starts without an
        // icon, and a TrayAwareServer then gets no TrayIconChanger.
        try {
            DefaultTrayIcon icon = new DefaultTrayIcon(application);
            SystemTray tray = SystemTray.getDefaultSystemTray();
            tray.addTrayIcon(icon);
            application.setTrayIcon(icon);
            // Only a TrayAwareServer gets the changer; other servers can't recolor the icon.
            if (application.getServer() instanceof TrayAwareServer) {
                ((TrayAwareServer) application.getServer()).setTrayIconChanger(new TrayIconChanger(application));
            }
        } catch (Throwable e) {
            LOGGER.fatal(e.getMessage(), e);
        }
        // Runs after the tray is set up, so the icon exists before any server event fires.
        application.startServer();

    }

    /**
     * Create log provider for application server logs.
     * 
     * @return Log provider for application server logs.
     */
    protected abstract LogProvider createServerLogProvider();

    /**
     * Create log provider for application error logs.
     * 
     * @return Log provider for application error logs.
     */
    protected abstract LogProvider createErrorLogProvider();

    /**
     * Create application server.
     * 
     * @return Application server.
     */
    protected abstract Server createServer();
}
