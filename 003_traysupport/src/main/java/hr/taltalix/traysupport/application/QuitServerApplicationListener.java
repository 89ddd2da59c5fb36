/*
 * Stops the injected server from beforeQuit, a hook of QuitApplicationListener; TrayApplication
 * sets the server through ServerAware on registration.
 */
package hr.taltalix.traysupport.application;

import hr.taltalix.common.application.QuitApplicationListener;

/**
 * Application listener which can handle server quit event.
 *
 */
public class QuitServerApplicationListener extends QuitApplicationListener implements ServerAware {

    private Server server;

    protected void beforeQuit() throws Exception {
        server.stop();
    }

    public void setServer(Server server) {
        this.server = server;
    }
}
