package it.uniroma3.hlog.logrecord;

import it.uniroma3.hlog.Logpage;

import java.io.File;
import java.util.logging.LogRecord;

/**
 * A record that opens or ends a child {@link Logpage}, and links it with its parent page.
 */
public abstract class PageLogRecord extends HypertextualLogRecord {

	private static final long serialVersionUID = 1L;

	/** Set by the handler: the page pushed or popped. */
	private transient Logpage childPage;

	protected PageLogRecord() {
		super(DEFAULT_HYPERTEXTUAL_EVENT_LEVEL);
	}

	protected PageLogRecord(LogRecord record) {
		super(record);
	}

	public Logpage getChildPage() {
		return childPage;
	}

	public void setChildPage(Logpage childPage) {
		this.childPage = childPage;
	}

	/** The path from the parent page's folder to the child page's file. */
	public File getChildRelativePath() {
		File parentDir = childPage.getParent().getFile().getParentFile();
		return parentDir.toPath().relativize(childPage.getFile().toPath()).toFile();
	}

	/** The path from the child page's folder to the parent page's file. */
	public File getParentRelativePath() {
		return childPage.getParentRelativePath();
	}

}
