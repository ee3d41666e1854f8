package it.uniroma3.hlog.logrecord;

import it.uniroma3.hlog.HypertextualHandler;

/**
 * Ends the table open in the current page.
 */
public class EndTableLogRecord extends HypertextualLogRecord {

	private static final long serialVersionUID = 1L;

	public EndTableLogRecord() {
		// Carries no message, only the shared event level that page and table records use.
		super(DEFAULT_HYPERTEXTUAL_EVENT_LEVEL);
	}

	@Override
	public void accept(HypertextualHandler handler) {
		handler.publish(this);
	}

}
