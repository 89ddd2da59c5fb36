/*
 * Handles the SHOW_LOG command by opening a new LogViewerPanel over the server and error log
 * providers. TrayApplication.initListeners sets both providers before it registers this listener.
 * Other commands are left unconsumed.
 */
package hr.taltalix.traysupport.application;

import hr.taltalix.common.application.ApplicationEvent;
import hr.taltalix.common.application.ApplicationListener;
import hr.taltalix.traysupport.ui.LogViewerPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Listens for show log events and show log in panel.
 * 
 */
public class ShowLogApplicationListener implements ApplicationListener {

    private static final Log LOG = LogFactory.getLog(ShowLogApplicationListener.class);

    /**
     * Holds the server log provider; it stays null unless TrayApplication sets it.
     */
    private LogProvider serverLogProvider;

    private LogProvider errorLogProvider;

    public void onApplicationEvent(ApplicationEvent event) {
        // The command string is compared with the enum constant's name.
        if (event.getCommand().equals(TrayApplicationEventNames.SHOW_LOG.toString())) {
            LOG.info("Showing log!");

            new LogViewerPanel(serverLogProvider, errorLogProvider).showFrame();

            event.consume();
        }
    }

    public void setServerLogProvider(LogProvider serverLogProvider) {
        this.serverLogProvider = serverLogProvider;
    }

    public void setErrorLogProvider(LogProvider errorLogProvider) {
        this.errorLogProvider = errorLogProvider;
    }

}
