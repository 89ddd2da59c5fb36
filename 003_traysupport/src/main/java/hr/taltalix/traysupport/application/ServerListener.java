package hr.taltalix.traysupport.application;

import java.util.EventListener;

/**
 * Listens for server state changes.
 *
 */
public interface ServerListener extends EventListener {

    /**
     * Method called when server is started.
     * 
     * @param event
     *            {@link ServerEvent}
     */
    void serverStarted(ServerEvent event);

    /**
     * Method called when server is stopped.
     * 
     * @param event
     *            {@link ServerEvent}
     */
    void serverStopped(ServerEvent event);

}
