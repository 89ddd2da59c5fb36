package hr.taltalix.common.application;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles the quit command: runs beforeQuit(), then ends the process.
 */
public class QuitApplicationListener implements ApplicationListener {

    public static final String QUIT = "QUIT";

    private static final Log LOG = LogFactory.getLog(QuitApplicationListener.class);

    public void onApplicationEvent(ApplicationEvent event) {
        if (QUIT.equals(event.getCommand())) {
            // Consumed first, so no later listener acts on QUIT while the process shuts down.
            event.consume();
            // A failing beforeQuit is only logged, and the process still exits with status 0.
            try {
                beforeQuit();
            } catch (Exception e) {
                LOG.error("Error before quit", e);
            }
            LOG.info("Quit!");
            System.exit(0);
        }
    }

    /**
     * Hook run before the process ends.
     */
    protected void beforeQuit() throws Exception {
    }
}
