package it.uniroma3.hlog;

import it.uniroma3.hlog.logrecord.EndPageLogRecord;
import it.uniroma3.hlog.logrecord.EndTableLogRecord;
import it.uniroma3.hlog.logrecord.HLogRecord;
import it.uniroma3.hlog.logrecord.HypertextualLogRecord;
import it.uniroma3.hlog.logrecord.NewPageLogRecord;
import it.uniroma3.hlog.logrecord.NewTableLogRecord;
import it.uniroma3.hlog.logrecord.ThrowingLogRecord;

import java.util.Arrays;
import java.util.function.Supplier;
import java.util.logging.Logger;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Hypertextual logging support for Java.
 * <p>
 * Wraps a java logging {@link Logger} in order to organize log records in hyperlinked logpages and tables.
 * <p>
 * The configuration is read by {@link HypertextualLogManager}: a <source>hlog.properties</source> resource in the
 * classpath, if present, is merged over the default <source>hlog.default.properties</source> settings.
 * 
 * @see Logger
 * @see HypertextualLogManager
 * @see HypertextualHandler
 * 
 */
public class HypertextualLogger extends JULLoggerAdapter {

	/**Creates the Logger named after the calling class (intended use in the initialization statement of the class) */
    public static HypertextualLogger getLogger() throws LoggingException {
    	// The caller class is resolved from the stack, so this must be called directly in the
    	// class that owns the logger.
    	return HypertextualLogManager.createHypertextualLogger(StackTraceUtils.getCallingClassName());
    }

	/**Creates the Logger with the given name. */
    public static HypertextualLogger getLoggerByName(String name) throws LoggingException{
    	return HypertextualLogManager.createHypertextualLogger(name);
    }

	/**Convenience method, creates the Logger named after the {@link Class#getCanonicalName() canonical name} of the input {@link Class}. */
	public static HypertextualLogger getLogger(Class<?> clazz) throws LoggingException {
    	return HypertextualLogManager.createHypertextualLogger(clazz.getCanonicalName());
    }

	HypertextualLogger(java.util.logging.Logger logger) {
		super(logger);
	}
	
	/**
	 * Writes a string representation of the object.
	 * @param object
	 * @return the newly added logpage.
	 */
	public Logpage page(Object object) {
		StackTraceElement ste = StackTraceUtils.getCallingStackTraceElement();
		// Passes the object as the sole parameter for the FINEST record inside the page.
		return singleMessagePage(ste, object.toString(), object);
	}
	
	/**
	 * Writes a string representation of the object.
	 * @param msg
	 * @return the newly added logpage.
	 */
	public Logpage page(String msg, Object... objects) {
		StackTraceElement ste = StackTraceUtils.getCallingStackTraceElement();
		return singleMessagePage(ste, msg, objects);
	}

	private Logpage singleMessagePage(StackTraceElement ste, String msg, Object... objects) {
		// Opens, writes and closes the page in one call; if the record is filtered by level,
		// endPage may pop an unrelated page.
		newPage(ste.getClassName(), ste.getMethodName(), msg);
		logp(java.util.logging.Level.FINEST, ste.getClassName(), ste.getMethodName(), objects);
		return endPage(ste.getClassName(), ste.getMethodName(), null);
	}

	public Logpage newPage() {
		StackTraceElement ste = StackTraceUtils.getCallingStackTraceElement();
		return newPage(ste.getClassName(), ste.getMethodName(), null);
	}
	public Logpage newPage(Supplier<String> msg) {
		if (isLoggable(HypertextualLogRecord.DEFAULT_HYPERTEXTUAL_EVENT_LEVEL)) {
			StackTraceElement ste = StackTraceUtils.getCallingStackTraceElement();
			// The supplier is evaluated only when the event level is loggable, and null is
			// returned otherwise.
			return newPage(ste.getClassName(), ste.getMethodName(), msg.get());
		}
		else
			return null;
	}

	public Logpage newPage(String msg) {
		StackTraceElement ste = StackTraceUtils.getCallingStackTraceElement();
		return newPage(ste.getClassName(), ste.getMethodName(), msg);
	}
	
	public Logpage newPage(String className, String methodName, String msg) {
		try {
			return newLogpage(className, methodName, msg);
		} catch (LoggingException e) {
			logLoggingException(e);
			return null;
		}
	}

	/**
	 * The child page is set by the handler during log; it is null when the record was filtered out
	 * or published by another handler.
	 */
	private synchronized Logpage newLogpage(String sourceClass, String sourceMethod, String msg) throws LoggingException {
		NewPageLogRecord record = new NewPageLogRecord();
		record.setMessage(msg);
		record.setSourceClassName(sourceClass);
		record.setSourceMethodName(sourceMethod);
		log(record);
		return record.getChildPage();
	}
	
	// table logging support
	
	/** starts a new table in the current logpage, which is then populated by subsequent log(Level,...) calls. */
	public  void newTable() {
		StackTraceElement ste = StackTraceUtils.getCallingStackTraceElement();
		newTable(ste.getClassName(), ste.getMethodName(), null);
	}

	private synchronized void newTable(String sourceClass, String sourceMethod, String msg) throws LoggingException {
		NewTableLogRecord record = new NewTableLogRecord();
		// A null message is passed on unchanged; the table opening is published by the handler in
		// the current page.
		record.setMessage(msg);
		record.setSourceClassName(sourceClass);
		record.setSourceMethodName(sourceMethod);
		log(record);
	}

	/** correctly logs an exception to the root logpage, which closes inner pages as needed */
	public void throwing(Throwable t) throws LoggingException {
		StackTraceElement ste = StackTraceUtils.getCallingStackTraceElement();
		throwing(ste.getClassName(), ste.getMethodName(), getRootLogpage(), t);
	}

	private Logpage getRootLogpage() {
		return HypertextualLogManager.getLogpageStack().getRoot();
	}	
	
	/** correctly logs an exception to the target logpage, which closes inner pages as needed */
	public void throwing(Logpage page, Throwable t) throws LoggingException {
		StackTraceElement ste = StackTraceUtils.getCallingStackTraceElement();
		throwing(ste.getClassName(), ste.getMethodName(), page, t);
	}

	private synchronized void throwing(String sourceClass, String sourceMethod, Logpage page, Throwable t) throws LoggingException {
		ThrowingLogRecord tlr = new ThrowingLogRecord(t);
		// The throwable is set both in the constructor and as thrown, so formatters reading
		// getThrown see it too.
		tlr.setThrown(t);
		tlr.setTargetPage(page);
		tlr.setSourceClassName(sourceClass);
		tlr.setSourceMethodName(sourceMethod);
		// Logs straight to the wrapped logger, bypassing any level check in log of the adapter.
		logger.log(tlr);
	}

	@Override
	public void logp(java.util.logging.Level level, String sourceClass, String sourceMethod, Object... msgs) {
		// Messages are carried as parameters with a null message, which is where
		// HypertextualSignal looks for a signal prefix.
		HLogRecord hlr = new HLogRecord(level);
		hlr.setParameters(msgs);
		hlr.setSourceClassName(sourceClass);
		hlr.setSourceMethodName(sourceMethod);
		logger.log(hlr);
	}

	public void endTable() {
		StackTraceElement ste = StackTraceUtils.getCallingStackTraceElement();
		endTable(ste.getClassName(), ste.getMethodName(), null);
	}
	
	public void endTable(String className, String methodName, String msg) {
		try {
			endTabularLogrecords(className, methodName, msg);
		} catch(LoggingException e) {
			logLoggingException(e);
		}
	}

	public Logpage endPage() {
		StackTraceElement ste = StackTraceUtils.getCallingStackTraceElement();
		return endPage(ste.getClassName(), ste.getMethodName(), null);
	}
	
	public Logpage endPage(Supplier<String> msg) {
		if (isLoggable(HypertextualLogRecord.DEFAULT_HYPERTEXTUAL_EVENT_LEVEL)) {
			StackTraceElement ste = StackTraceUtils.getCallingStackTraceElement();
			return endPage(ste.getClassName(), ste.getMethodName(), msg.get());
		}
		else
			return null;
	}
	
	public Logpage endPage(String msg) {
		StackTraceElement ste = StackTraceUtils.getCallingStackTraceElement();
		return endPage(ste.getClassName(), ste.getMethodName(), msg);
	}

	public Logpage endPage(String className, String methodName, String msg) {
		try {
			return endLogpage(className, methodName, msg);
		} catch(LoggingException e) {
			logLoggingException(e);
			return null;
		}
	}

	private synchronized void endTabularLogrecords(String sourceClass, String sourceMethod, String msg) {
		EndTableLogRecord record = new EndTableLogRecord();
		record.setSourceClassName(sourceClass);
		record.setSourceMethodName(sourceMethod);
		record.setMessage(msg);
		log(record);
	}
	
	private synchronized Logpage endLogpage(String sourceClass, String sourceMethod, String msg) {
		EndPageLogRecord record = new EndPageLogRecord();
		record.setSourceClassName(sourceClass);
		record.setSourceMethodName(sourceMethod);
		record.setMessage(msg);
		log(record);
		// Returns the page just closed, or null when no handler handled the record.
		return record.getChildPage();
	}
	
	private void logLoggingException(Exception e) {
		// The leading "@" makes the handler escape HTML in the message.
		error("@Error " + e.getLocalizedMessage());
		// Opens a nested page for details, past the handling of newPage and endPage: if the page
		// cannot be opened or ended, the error above stands and this method is not entered again.
		String cname = HypertextualLogger.class.getName(), mname = "logLoggingException";
		try {
			newLogpage(cname, mname, "LoggingException");
			warn("@Full Stack Trace: " + String.join("\n", ExceptionUtils.getRootCauseStackTrace(e)));
			warn("@Message " + ExceptionUtils.getMessage(e));
			endLogpage(cname, mname, null);
		} catch (LoggingException nested) {
			// nothing more can be logged about e
		}
	}

	@Override
	public String toString() {
		return this.getName() + " Level: " + getLevel() + "Handlers: "
				+ Arrays.toString(getHandlers());
	}

}
