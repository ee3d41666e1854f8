package it.uniroma3.hlog.logrecord;

import it.uniroma3.hlog.HypertextualHandler;
import it.uniroma3.hlog.Level;
import it.uniroma3.hlog.Logpage;

/**
 * An exception to be published in a target page, closing the pages left open above it.
 */
public class ThrowingLogRecord extends HypertextualLogRecord {

	private static final long serialVersionUID = 1L;

	/**
	 * Held apart from LogRecord's thrown, which this constructor leaves unset.
	 */
	private final Throwable throwable;

	/**
	 * Transient, so it is null after deserialization; it stays null until setTargetPage is called.
	 */
	private transient Logpage targetPage;

	public ThrowingLogRecord(Throwable throwable) {
		super(Level.ERROR);
		this.throwable = throwable;
	}

	public Throwable getThrowable() {
		return throwable;
	}

	public Logpage getTargetPage() {
		return targetPage;
	}

	public void setTargetPage(Logpage targetPage) {
		this.targetPage = targetPage;
	}

	@Override
	public void accept(HypertextualHandler handler) {
		handler.publish(this);
	}

}
