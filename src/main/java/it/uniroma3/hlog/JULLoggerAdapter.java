package it.uniroma3.hlog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Wrapper class for {@link java.util.logging.Logger} which expose its functionalities.
 *
 */

public abstract class JULLoggerAdapter {

	/**
	 * Logging, handler and level operations all delegate to this wrapped logger.
	 */
	protected Logger logger;

	protected JULLoggerAdapter(Logger logger) {
		this.logger = logger;
	}

	/**
	 * Basic log method. Delegates to the wrapped
	 * {@link java.util.logging.Logger}.
	 *
	 * @param record
	 */
	public void log(LogRecord record) {
		logger.log(record);
	}


	public void error(String msg) {
		// Source class and method come from the call stack at call time and are passed explicitly
		// to logp.
		StackTraceElement ste = StackTraceUtils.getCallingStackTraceElement();
		logp(Level.ERROR, ste.getClassName(), ste.getMethodName(), msg);
	}

	public void info(String msg) {
		StackTraceElement ste = StackTraceUtils.getCallingStackTraceElement();
		logp(Level.INFO, ste.getClassName(), ste.getMethodName(), msg);
	}

	public void warn(String msg) {
		StackTraceElement ste = StackTraceUtils.getCallingStackTraceElement();
		logp(Level.WARN, ste.getClassName(), ste.getMethodName(), msg);
	}

	/**
	 * Log finest messages
	 * @param msgs
	 */
	public void trace(Supplier<Object> msgs) {
		// The supplier and the stack lookup run only when TRACE is enabled.
		if (isLoggable(Level.TRACE)) {
			StackTraceElement ste = StackTraceUtils.getCallingStackTraceElement();
			logp(Level.TRACE, ste.getClassName(), ste.getMethodName(), msgs.get());
		}
	}

	/**
	 * Subclasses decide how the message objects become a record.
	 */
	protected abstract void logp(java.util.logging.Level level, String sourceClass,
			String sourceMethod, Object... msgs);

	public void trace(Object...msgs) {
		// Unlike the Supplier variant, there is no level check, so the stack lookup always runs.
		StackTraceElement ste = StackTraceUtils.getCallingStackTraceElement();
		logp(Level.TRACE, ste.getClassName(), ste.getMethodName(), msgs);
	}

    /**
     * Empty the buffers of all Handlers, i.e. flush
     * these Handlers' output to files or to console.
     */
	public void flushHandlers() {
		for(Handler handler : getHandlers()) {
			handler.flush();
		}
	}

    /**
     * Empty the buffers of all Handlers, and close them (hence the
     * output files), without restoring the original state.
     */
	public void closeAllHandlers() {
		// Handlers are closed but stay attached to the logger.
		for(Handler handler : getHandlers()) {
			handler.close();
		}
	}

    /**
     * The handlers that this logger's records go to: its own and, while it uses its
     * parent handlers, those of its parents up to the root.
     * @see java.util.logging.Logger#log(LogRecord)
     */
	protected Handler[] getHandlers() {
		List<Handler> handlers = new ArrayList<>();
		for (Logger l = logger; l != null; l = l.getUseParentHandlers() ? l.getParent() : null)
			handlers.addAll(Arrays.asList(l.getHandlers()));
		return handlers.toArray(new Handler[0]);
	}

    /**
     * @see java.util.logging.Logger#getName()
     */
	protected String getName() {
		return logger.getName();
	}

    /**
     * @see java.util.logging.Logger#getLevel()
     */
	protected java.util.logging.Level getLevel() {
		return logger.getLevel();
	}

	public void setLevel(java.util.logging.Level level) {
		logger.setLevel(level);
	}

	public boolean isLoggable(java.util.logging.Level level) {
		return logger.isLoggable(level);
	}
}
