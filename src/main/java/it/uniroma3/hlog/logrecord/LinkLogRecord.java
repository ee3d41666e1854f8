/*
 * A record that places a link in the current page, at the default level for page and table events;
 * accept dispatches it to the handler.
 */
package it.uniroma3.hlog.logrecord;

import it.uniroma3.hlog.HypertextualHandler;

/**
 * A link in the current page.
 */
public class LinkLogRecord extends HypertextualLogRecord {

	private static final long serialVersionUID = 1L;

	public LinkLogRecord() {
		super(DEFAULT_HYPERTEXTUAL_EVENT_LEVEL);
	}

	@Override
	public void accept(HypertextualHandler handler) {
		handler.publish(this);
	}

}
