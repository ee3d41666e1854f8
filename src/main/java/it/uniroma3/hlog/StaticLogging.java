package it.uniroma3.hlog;

import java.util.logging.Level;

/**
 * This class is completely optional, it provides static logging methods
 * requiring no parameter to be passed in, hence discovering automatically which
 * is the calling method. Pay attention that <b>this is not guaranteed to work
 * in future versions of the JVM</b>.
 * <p>
 * Trying to reproduce what the Logger does under the hoods:
 * <p>
 * <code>
 * StackTraceElement ste = getCallingStackTraceElement();<br/>
 * // ========================================<br/>
 * log.logp(Level.INFO, ste.getClassName(), ste.getMethodName(), message);<br/>
 * </code>
 * <p>
 * 
 * Should be used only for script and quick coding, not for good entire projects
 * 
 */
public class StaticLogging {
	public StaticLogging() {
	}

	/**
	 * Creates a new page
	 * 
	 * @param msg
	 */
	public void newPage(String msg) {
		// Each method must call the retriever directly: an added wrapper layer would shift the
		// frame count and log the wrong class and method.
		StackTraceElement ste = StackTraceUtils.getCallingStackTraceElement();
		// The logger is looked up by the calling class name, so records go to that class's logger.
		HypertextualLogger log = HypertextualLogger.getLoggerByName(ste.getClassName());
		log.newPage(ste.getClassName(), ste.getMethodName(), msg);
	}

	public void endPage() {
		StackTraceElement ste = StackTraceUtils.getCallingStackTraceElement();
		HypertextualLogger log = HypertextualLogger.getLoggerByName(ste.getClassName());
		log.endPage(ste.getClassName(), ste.getMethodName(), null);
	}

	public void log(String msg) {
		StackTraceElement ste = StackTraceUtils.getCallingStackTraceElement();
		HypertextualLogger log = HypertextualLogger.getLoggerByName(ste.getClassName());
		log.logp(Level.INFO, ste.getClassName(), ste.getMethodName(), msg);
	}
}
