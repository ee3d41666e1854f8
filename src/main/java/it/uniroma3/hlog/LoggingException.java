/*
 * Unchecked exception for logging failures, carrying a message, a cause or both, so callers need
 * not declare it.
 */
package it.uniroma3.hlog;

/**
 * Identifies a hlog exception
 *
 */
public class LoggingException extends RuntimeException {

	private static final long serialVersionUID = 3075044899432616885L;

	/**
	 * Logpage.getFile uses this form to rethrow an IOException raised while getting its logfile.
	 */
	public LoggingException(Throwable cause) {
		super(cause);
	}

	public LoggingException(String message, Throwable cause) {
		super(message, cause);
	}

	public LoggingException(String message) {
		super(message);
	}

}
