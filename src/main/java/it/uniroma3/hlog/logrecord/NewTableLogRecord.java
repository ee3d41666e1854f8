package it.uniroma3.hlog.logrecord;

import it.uniroma3.hlog.HypertextualHandler;

/**
 * Starts a table in the current page: later records with several parameters are its rows.
 */
public class NewTableLogRecord extends HypertextualLogRecord {

	private static final long serialVersionUID = 1L;

	public NewTableLogRecord() {
		// Uses the shared event level, so it is filtered like the page events.
		super(DEFAULT_HYPERTEXTUAL_EVENT_LEVEL);
	}

	@Override
	public void accept(HypertextualHandler handler) {
		handler.publish(this);
	}

}
