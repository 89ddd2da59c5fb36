package hr.taltalix.common.application;

/**
 * Command pushed to the application's listeners; a listener that handles it consumes it.
 */
public class ApplicationEvent {

    private final String command;

    private boolean consumed = false;

    public ApplicationEvent(String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    /**
     * Consuming cannot be undone. Pushing the same event again reaches only the oldest listener.
     */
    public void consume() {
        consumed = true;
    }

    public boolean isConsumed() {
        return consumed;
    }
}
