/*
 * Runs a server loop on its own thread: start sets a volatile flag and launches a thread that
 * calls prepare once, then process while the flag holds, then cleanup. Subclasses supply those
 * three steps, and stop only clears the flag.
 */
package hr.taltalix.traysupport.application;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractServer implements Server {

    private static final Log LOGGER = LogFactory.getLog(AbstractServer.class);

    /**
     * Volatile so the loop thread sees a stop() made from another thread.
     */
    private volatile boolean running = false;

    public void start() {
        // Set before the thread starts, so a stop() called while prepare() runs keeps the loop from
        // starting.
        running = true;
        new Thread(new Runnable() {

            public void run() {
                try {
                    prepare();

                    while (running) {

                        process();

                        Thread.yield();

                    }
                } catch (Exception e) {
                    // A checked failure from any step ends the loop thread, after cleanup has run.
                    throw new RuntimeException(e);
                } finally {
                    cleanup();
                    LOGGER.info("Finished serving.");
                }
            }

        }).start();
    }

    protected abstract void prepare() throws Exception;

    protected abstract void process() throws Exception;

    protected abstract void cleanup();

    public void stop() throws RuntimeException {
        running = false;
    }

}
