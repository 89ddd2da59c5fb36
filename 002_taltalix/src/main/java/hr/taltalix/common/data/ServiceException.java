/*
 * Unchecked error of a data service, such as a configuration that BeanConfigurator cannot find or
 * read.
 */
package hr.taltalix.common.data;

/**
 * Error of a data service.
 */
public class ServiceException extends RuntimeException {

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
