package hr.taltalix.common.print;

/**
 * Error while filling, showing or printing a report.
 */
public class PrinterException extends RuntimeException {

    public PrinterException(Throwable cause) {
        // The message becomes the cause's toString().
        super(cause);
    }
}
