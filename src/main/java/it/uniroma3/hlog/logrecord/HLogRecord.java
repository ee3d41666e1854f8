package it.uniroma3.hlog.logrecord;

import it.uniroma3.hlog.HypertextualHandler;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * A record whose parameters are the logged objects: one parameter is a plain message, more
 * parameters are a table row, a cell for each parameter.
 */
public class HLogRecord extends HypertextualLogRecord {

	private static final long serialVersionUID = 1L;

	public HLogRecord(Level level) {
		super(level);
	}

	/** Carries the text of the plain record, its parameters filled in, as its one parameter. */
	public HLogRecord(LogRecord record) {
		super(record);
		// Replaces the parameters with the single formatted text, so isTabular always answers
		// false for a converted record.
		setParameters(new Object[] { new SimpleFormatter().formatMessage(record) });
	}

	/**
	 * Null or one parameter means a plain message; two or more make a table row, one cell each.
	 */
	public boolean isTabular() {
		Object[] pars = getParameters();
		return pars != null && pars.length > 1;
	}

	@Override
	public void accept(HypertextualHandler handler) {
		handler.publish(this);
	}

}
