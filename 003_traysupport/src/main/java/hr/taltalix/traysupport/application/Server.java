package hr.taltalix.traysupport.application;

/**
 * Daemon/Server interface.
 *
 */
public interface Server {

    /**
     * Start serving.
     */
    void start();

    /**
     * Stop serving.
     * 
     * @throws RuntimeException if server can't be stopped.
     */
    void stop() throws RuntimeException;
}
