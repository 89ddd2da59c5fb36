package hr.taltalix.common;

/**
 * Error whose message is meant for the user.
 */
public class UserException extends RuntimeException {

    /**
     * Unchecked, so it passes through callers untouched; keep the message fit to show as it is.
     */
    public UserException(String message) {
        super(message);
    }
}
