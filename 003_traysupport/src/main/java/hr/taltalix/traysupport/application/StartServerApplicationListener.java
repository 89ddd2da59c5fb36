/*
 * Handles the START_SERVER command by starting the injected server and then notifying the
 * TrayApplication's server listeners. Both collaborators come from TrayApplication: the server
 * through ServerAware when the listener is added, the application through ApplicationAware.
 */
package hr.taltalix.traysupport.application;

import hr.taltalix.common.application.Application;
import hr.taltalix.common.application.ApplicationAware;
import hr.taltalix.common.application.ApplicationEvent;
import hr.taltalix.common.application.ApplicationListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Listens for start server events and starts server.
 * 
 */
public class StartServerApplicationListener implements ApplicationListener, ApplicationAware, ServerAware {

    private static final Log LOG = LogFactory.getLog(StartServerApplicationListener.class);

    private TrayApplication application;

    private Server server;

    /**
     * {@inheritDoc}
     */
    public void setApplication(Application application) {
        // Registering this listener with any other Application type makes this cast throw
        // ClassCastException.
        this.application = (TrayApplication) application;
    }

    public void onApplicationEvent(ApplicationEvent event) {
        if (event.getCommand().equals(TrayApplicationEventNames.START_SERVER.toString())) {
            LOG.info("Starting server!");

            try {
                server.start();

                // Listeners hear of the start only if start returned without throwing.
                application.fireServerStarted();
                LOG.info("Server started!");
            } catch (Exception e) {
                LOG.error("Can't start server", e);
            } finally {
                // The event is consumed even when starting failed, after the error is logged.
                event.consume();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setServer(Server server) {
        this.server = server;
    }
}
