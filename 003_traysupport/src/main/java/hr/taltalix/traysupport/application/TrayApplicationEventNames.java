package hr.taltalix.traysupport.application;

/**
 * Tray icon event name.
 *
 */
public enum TrayApplicationEventNames {
    /**
     * Start server event.
     */
    START_SERVER,

    /**
     * Stop server event.
     */
    STOP_SERVER,

    /**
     * Show log event.
     */
    SHOW_LOG,

    /**
     * Configure server event.
     */
    CONFIGURE_SERVER,
}
