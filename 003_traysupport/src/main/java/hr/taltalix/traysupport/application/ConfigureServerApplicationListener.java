/*
 * Handles the CONFIGURE_SERVER command. When the injected server is an AbstractServerFrame it
 * opens that server's own window; otherwise it opens a DynamicConfigurationPanel built from the
 * two log providers. TrayApplication.initListeners sets the providers, and
 * TrayApplication.addApplicationListener sets the server through ServerAware.
 */
package hr.taltalix.traysupport.application;

import hr.taltalix.common.application.ApplicationEvent;
import hr.taltalix.common.application.ApplicationListener;
import hr.taltalix.traysupport.ui.DynamicConfigurationPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Listens for configure server events and shows dynamic configuration panel.
 *
 */
public class ConfigureServerApplicationListener implements ApplicationListener, ServerAware {

    private static final Log LOG = LogFactory.getLog(ConfigureServerApplicationListener.class);

    private LogProvider serverLogProvider;

    private LogProvider errorLogProvider;

    private Server server;

    public void onApplicationEvent(ApplicationEvent event) {
        // Other commands pass through and are not consumed.
        if (event.getCommand().equals(TrayApplicationEventNames.CONFIGURE_SERVER.toString())) {
            LOG.info("Showing  configuration!");
            // A null server fails this instanceof test, so it falls to the panel branch.
            if (server instanceof AbstractServerFrame) {
                ((AbstractServerFrame) server).showFrame();
            } else {
                new DynamicConfigurationPanel(serverLogProvider, errorLogProvider).showFrame();
            }
            event.consume();
        }
    }

    public void setServerLogProvider(LogProvider serverLogProvider) {
        this.serverLogProvider = serverLogProvider;
    }

    public void setErrorLogProvider(LogProvider errorLogProvider) {
        this.errorLogProvider = errorLogProvider;
    }

    public void setServer(Server server) {
        this.server = server;
    }
}
