package hr.taltalix.common.processor;

/**
 * Error of a processor.
 */
public class ProcessorException extends Exception {

    public ProcessorException(String message) {
        super(message);
    }
}
