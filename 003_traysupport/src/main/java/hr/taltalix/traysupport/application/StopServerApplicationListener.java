/*
 * Handles the STOP_SERVER command by stopping the injected server and then notifying the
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
 * Listens for stop server events and stops server.
 * 
 */
public class StopServerApplicationListener implements ApplicationListener, ApplicationAware, ServerAware {

    private static final Log LOG = LogFactory.getLog(StopServerApplicationListener.class);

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
        if (event.getCommand().equals(TrayApplicationEventNames.STOP_SERVER.toString())) {
            LOG.info("Stopping server!");

            try {
                server.stop();

                // Listeners hear of the stop only if stop returned without throwing.
                application.fireServerStopped();
                LOG.info("Server stopped!");
            } catch (Exception e) {
                LOG.error("Can't stop server", e);
            } finally {
                // The event is consumed even when stopping failed, after the error is logged.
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
