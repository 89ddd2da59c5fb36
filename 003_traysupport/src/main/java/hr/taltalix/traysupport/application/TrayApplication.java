/*
 * Ties a Server and two log providers into the tray Application. initListeners registers handlers
 * for the start, stop, show-log, configure and quit commands, and addApplicationListener hands the
 * server to any ServerAware listener. A separate set of ServerListeners in listenerList is told
 * when the server starts or stops. startServer calls run, starts the server, then fires the start
 * notification.
 */
package hr.taltalix.traysupport.application;

import hr.taltalix.common.application.Application;
import hr.taltalix.common.application.ApplicationListener;

import org.jdesktop.jdic.tray.TrayIcon;

public class TrayApplication extends Application {

    private Server server;

    private LogProvider serverLogProvider;

    private LogProvider errorLogProvider;

    /**
     * Stays null until setTrayIcon is called, so TrayIconChanger checks it before use.
     */
    private TrayIcon trayIcon;

    public TrayApplication(Server server, LogProvider serverLogProvider, LogProvider errorLogProvider) {
        this.errorLogProvider = errorLogProvider;
        this.serverLogProvider = serverLogProvider;
        this.server = server;
    }

    public TrayIcon getTrayIcon() {
        return trayIcon;
    }

    public void setTrayIcon(TrayIcon trayIcon) {
        this.trayIcon = trayIcon;
    }

    public Server getServer() {
        return server;
    }

    /**
     * ShowLog and Configure listeners get the log providers here.
     */
    protected void initListeners() {
        // Start and stop listeners get the server from addApplicationListener below, not here.
        addApplicationListener(new StartServerApplicationListener());
        addApplicationListener(new StopServerApplicationListener());

        ShowLogApplicationListener showLogApplicationListener = new ShowLogApplicationListener();
        showLogApplicationListener.setServerLogProvider(serverLogProvider);
        showLogApplicationListener.setErrorLogProvider(errorLogProvider);

        addApplicationListener(showLogApplicationListener);
        ConfigureServerApplicationListener configureListener = new ConfigureServerApplicationListener();
        configureListener.setServerLogProvider(serverLogProvider);
        configureListener.setErrorLogProvider(errorLogProvider);
        addApplicationListener(configureListener);
        addApplicationListener(new QuitServerApplicationListener());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addApplicationListener(ApplicationListener listener) {
        // The server is set before the listener is passed to the base class.
        if (listener instanceof ServerAware) {
            ((ServerAware) listener).setServer(server);
        }
        super.addApplicationListener(listener);
    }

    /**
     * Add server listener.
     * 
     * @param listener
     *            External listener.
     */
    public void addServerListener(ServerListener listener) {
        // Keyed by ServerListener.class, so getListeners in the fire methods returns only these
        // listeners.
        listenerList.add(ServerListener.class, listener);
    }

    /**
     * Remove server listener.
     * 
     * @param listener
     *            External listener.
     */
    public void removeServerListener(ServerListener listener) {
        listenerList.remove(ServerListener.class, listener);
    }

    /**
     * Fire success event to listeners.
     */
    public void fireServerStarted() {
        // Each listener gets a new ServerEvent; an exception from one listener stops the rest from
        // being notified.
        ServerListener[] listeners = listenerList.getListeners(ServerListener.class);
        for (ServerListener listener : listeners) {
            listener.serverStarted(new ServerEvent());
        }
    }

    /**
     * Fire server stopped event to listeners.
     */
    public void fireServerStopped() {
        ServerListener[] listeners = listenerList.getListeners(ServerListener.class);
        for (ServerListener listener : listeners) {
            listener.serverStopped(new ServerEvent());
        }
    }

    public void startServer() {
        // The base class's run is called before the server starts.
        run();
        server.start();

        // Listeners are notified as soon as start returns; with AbstractServer the loop thread may
        // still be inside prepare.
        fireServerStarted();
    }
}
