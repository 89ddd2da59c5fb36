/*
 * Unchecked exception for fiscalization client failures, optionally carrying a cause.
 */
package hr.taltalix.fiskalizacija;

public class IIIFiskalException extends RuntimeException {

	public IIIFiskalException(String message, Throwable e) {
		super(message, e);
	}

	public IIIFiskalException(String message) {
		super(message);
	}
}
