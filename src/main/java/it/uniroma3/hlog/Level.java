package it.uniroma3.hlog;

/**
 * Custom log levels which mirror standard Java levels under
 * the names ERROR, WARN, INFO and TRACE.
 *
 */

public class Level extends java.util.logging.Level {

	public static final Level OFF = new Level(java.util.logging.Level.OFF);
	public static final Level ERROR = new Level(java.util.logging.Level.SEVERE);
	public static final Level WARN = new Level(java.util.logging.Level.WARNING);
	public static final Level INFO = new Level(java.util.logging.Level.INFO);
	public static final Level TRACE = new Level(java.util.logging.Level.FINEST);
	public static final Level ALL = new Level(java.util.logging.Level.ALL);

	/**
	 * Copies name, value and bundle, so ERROR keeps the name "SEVERE" and value 1000 and compares
	 * equal in rank to its JUL counterpart.
	 */
	protected Level(java.util.logging.Level level) {
		super(level.getName(), level.intValue(), level.getResourceBundleName());
	}

}
