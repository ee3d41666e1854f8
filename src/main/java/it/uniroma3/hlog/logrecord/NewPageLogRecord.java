/*
 * Opens a child of the current page. The handler sets the child page and pushes it, and the new
 * page is linked from its parent.
 */
package it.uniroma3.hlog.logrecord;

import it.uniroma3.hlog.HypertextualHandler;

import java.io.IOException;
import java.util.logging.LogRecord;

/**
 * Opens a child page of the current page.
 */
public class NewPageLogRecord extends PageLogRecord {

	private static final long serialVersionUID = 1L;

	public NewPageLogRecord() {
		super();
	}

	/**
	 * Wraps a plain record, so the message that opened the page keeps its level, time and source.
	 */
	public NewPageLogRecord(LogRecord record) {
		super(record);
	}

	@Override
	public void accept(HypertextualHandler handler) throws IOException {
		handler.publish(this);
	}

}
