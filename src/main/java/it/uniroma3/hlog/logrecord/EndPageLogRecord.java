/*
 * Marks the end of the current page so the handler can go back to its parent page. The constructor
 * that takes a plain record copies that record's fields, and accept dispatches to the matching
 * publish overload.
 */
package it.uniroma3.hlog.logrecord;

import it.uniroma3.hlog.HypertextualHandler;

import java.io.IOException;
import java.util.logging.LogRecord;

/**
 * Ends the current page, back to its parent.
 */
public class EndPageLogRecord extends PageLogRecord {

	private static final long serialVersionUID = 1L;

	public EndPageLogRecord() {
		super();
	}

	/**
	 * Used when a plain record is turned into an end-page signal, so its message, time and source
	 * carry over.
	 */
	public EndPageLogRecord(LogRecord record) {
		super(record);
	}

	@Override
	public void accept(HypertextualHandler handler) throws IOException {
		handler.publish(this);
	}

}
