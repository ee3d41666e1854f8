package it.uniroma3.hlog.logrecord;

import it.uniroma3.hlog.HypertextualHandler;
import it.uniroma3.hlog.Level;

import java.io.IOException;
import java.util.logging.LogRecord;

/**
 * A {@link LogRecord} that {@link HypertextualHandler} publishes through its own overloaded
 * variant of publish.
 */
public abstract class HypertextualLogRecord extends LogRecord {

	private static final long serialVersionUID = 1L;

	/** Level of the records that open and end pages and tables. */
	public static final java.util.logging.Level DEFAULT_HYPERTEXTUAL_EVENT_LEVEL = Level.INFO;

	/**
	 * No message: these records carry their data in parameters or in subclass fields.
	 */
	protected HypertextualLogRecord(java.util.logging.Level level) {
		super(level, null);
	}

	/** Copies level, message, parameters, time, source, logger name and thrown of a plain record. */
	protected HypertextualLogRecord(LogRecord record) {
		// Sequence number and thread id are not copied; LogRecord's constructor gives the new
		// record fresh ones. The resource bundle is not copied either.
		super(record.getLevel(), record.getMessage());
		setParameters(record.getParameters());
		setInstant(record.getInstant());
		setSourceClassName(record.getSourceClassName());
		setSourceMethodName(record.getSourceMethodName());
		setLoggerName(record.getLoggerName());
		setThrown(record.getThrown());
	}

	/** Calls the publish variant of the handler that matches this record's type. */
	public abstract void accept(HypertextualHandler handler) throws IOException;

}
