package it.uniroma3.hlog;

import it.uniroma3.hlog.logrecord.EndPageLogRecord;
import it.uniroma3.hlog.logrecord.EndTableLogRecord;
import it.uniroma3.hlog.logrecord.HLogRecord;
import it.uniroma3.hlog.logrecord.HypertextualLogRecord;
import it.uniroma3.hlog.logrecord.LinkLogRecord;
import it.uniroma3.hlog.logrecord.NewPageLogRecord;
import it.uniroma3.hlog.logrecord.NewTableLogRecord;
import it.uniroma3.hlog.logrecord.ThrowingLogRecord;
import it.uniroma3.resource.ResourceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Handles hypertextual logging by publishing actual records on the proper {@link Logpage}s.
 * 
 * @see HypertextualLogger
 * @see Handler
 */
public class HypertextualHandler extends Handler {

	/**
	 * Never null after configure: falls back to a new LogRecordFormatter when the configured class
	 * cannot be loaded or instantiated.
	 */
	private LogRecordFormatter formatter;
	private String pattern;

	/**
	 * Builds the handler according to properties in HypertextLogManager.
	 * 
	 * @throws IOException
	 * @see HypertextualLogManager
	 */
	public HypertextualHandler() throws IOException {
		super();
		configure();
	}

	private void configure() throws IOException {
		String cname = getClass().getName();
		pattern = HypertextualLogManager.getStringProperty(cname+".pattern", "root");
		// Fails with IllegalStateException unless the stack holds only the root page, so a handler
		// must be built before any child page is pushed.
		Logpage root = checkRootLogpage();
		root.setName(pattern);
		formatter = HypertextualLogManager.getObjectProperty(cname+".formatter", new LogRecordFormatter());
		// Runs after the formatter is set, so a failed copy still throws out of the constructor
		// with the handler configured but unusable.
		copyStylesheets();
	}

	public String getPattern() {
		return pattern;
	}

	private Logpage checkRootLogpage() {
		return HypertextualLogManager.getLogpageStack().rootCheck();
	}

	private Logpage getRootLogpage() {
		return HypertextualLogManager.getLogpageStack().getRoot();
	}

	private void copyStylesheets() throws IOException {
		for (String styName : HypertextualLogManager.getStylesheetNames()) {
			try (InputStream stream = ResourceUtils.getResource(styName)) {
				Path stylePath = HypertextualLogManager.getLogfilesOrganizer().getFileInBaseDir(styName).toPath();
				// REPLACE_EXISTING lets every run overwrite the stylesheets left by a previous run
				// instead of failing on an existing file.
				Files.copy(stream, stylePath, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/** Detects the hypertextual signal of a plain record and dispatches it to the matching overloaded variant. */
	@Override
	public synchronized void publish(LogRecord record) {
		if (!isLoggable(record))
			return;

		try {
			HypertextualSignal signal  = HypertextualSignal.grabHypertextualSignal(record);
			// Plain records with no signal skip conversion and go straight to the current page;
			// records already hypertextual still go through accept for their overloaded variant.
			if (signal == HypertextualSignal.NONE && !(record instanceof HypertextualLogRecord)) {
				publish(currentLogpage(), getFormatter().format(record));
				return;
			}
			
			// grabHypertextualSignal never returns null in practice because NONE matches every
			// record, so this dereference relies on NONE being the last constant.
			HypertextualLogRecord hlr = signal.convertTo(record);
			hlr.accept(this);
			
			// Flush happens after accept, so the page created or ended by the record is already on
			// or off the stack when the current page is flushed.
			if (signal == HypertextualSignal.FLUSH)
				flush();
		} catch (Exception ex) {
			// Any failure, including a converted record with an unexpected type, is reported
			// through the ErrorManager rather than propagated to the logging caller.
			reportError(ex.getMessage(), ex, 0);
		}
	}

	private void publish(Logpage page, String msg) {
		try {
			page.publish(msg);
		} catch (Exception ex) {
			// Write failures are swallowed here so one broken page does not stop publishing to the
			// others.
			reportError(null, ex, ErrorManager.WRITE_FAILURE);
		}
	}

	/** Appends the formatted record to the current logpage. */
	public synchronized void publish(HLogRecord record) {
		publish(currentLogpage(), getFormatter().format(record));
	}

	/**
	 * Correctly emits a message to the appropriate logpage, closing forgotten logpages as needed.
	 * 
	 * @param record a {@link ThrowingLogRecord}
	 */
	public synchronized void publish(ThrowingLogRecord record) {
		// Pops and closes every page above the target first, so the exception lands in the target
		// page, or in root when the target is not on the stack.
		Logpage target = closeUnbalancedPages(record);
		// A root target is always accepted; any other target that was not reached after unwinding
		// falls back to root.
		if (isIncorrectTargetPage(record.getTargetPage(), target)) {
			reportError("a wrong target logpage for an exception has been provided, using root logpage", null, 0);
			target = getRootLogpage();
		}

		publish(target, getFormatter().format(record));
		// Exceptions are flushed immediately so they reach disk even if the run terminates right
		// after.
		flush();
	}

	private boolean isIncorrectTargetPage(Logpage wanted, Logpage target) {
		return target != wanted && wanted != getRootLogpage();
	}
	
	private Logpage closeUnbalancedPages(ThrowingLogRecord record) {
		//don't close root page nor publish messages into a different logpage than the target one
		while(!currentLogpage().isRootPage() && currentLogpage() != record.getTargetPage()) 
			forceClose(record, popLogpage());
		
		return currentLogpage();
	}

	private void forceClose(ThrowingLogRecord record, Logpage abruptly) {
		try {
			// Each abandoned page gets a trace of the exception before it is closed, so the reader
			// sees why it ended.
			publish(abruptly, getFormatter().format(record, abruptly));
			abruptly.close();
		} catch (IOException ex) {
			reportError(null, ex, ErrorManager.WRITE_FAILURE);
		}
	}

	/** Publishes a link record in the current logpage. */
	public synchronized void publish(LinkLogRecord record) {
		publish(currentLogpage(), getFormatter().format(record));
	}

	/** Creates a child {@link Logpage} of the current logpage, announcing it in both the parent and the child page. */
	public synchronized void publish(NewPageLogRecord record) throws IOException {
		// The child is pushed before formatting so both messages can link to it; the parent is the
		// page that was current before the push.
		Logpage child = pushLogpage(record),
		        parent = child.getParent();
		record.setChildPage(child);

		publish(parent, getFormatter().formatInParentPage(record));
		publish(child, getFormatter().formatInChildPage(record));
	}

	/** Ends the current {@link Logpage}, informing its parent. */
	public synchronized void publish(EndPageLogRecord record) throws IOException {
		// Throws IllegalStateException when only root remains, which publish(LogRecord) reports
		// through reportError.
		Logpage child = popLogpage(record),
		        parent = child.getParent();
		record.setChildPage(child);

		// Order matters: the child's closing message must be written before close, and the parent
		// announcement after it.
		publish(child, getFormatter().formatInChildPage(record));
		child.close();
		publish(parent, getFormatter().formatInParentPage(record));
	}

	/** Creates a new table in the current logpage. */
	public synchronized void publish(NewTableLogRecord record) {
		publish(currentLogpage(), getFormatter().format(record));
	}

	/** Signals the end of a table in the current logpage. */
	public synchronized void publish(EndTableLogRecord record) {
		publish(currentLogpage(), getFormatter().format(record));
	}

	// Dispatches records conveniently to Logpages

	private final Logpage popLogpage(EndPageLogRecord record) {
		return popLogpage();
	}

	private final Logpage popLogpage() {
		return HypertextualLogManager.getLogpageStack().pop();
	}

	private final Logpage pushLogpage(NewPageLogRecord record) {
		return HypertextualLogManager.getLogpageStack().push(getPagename(record));
	}

	private final Logpage currentLogpage() {
		return HypertextualLogManager.getLogpageStack().peek();
	}

	private String getPagename(NewPageLogRecord record) {
		String msg = record.getMessage();
		return (msg == null || msg.isEmpty() ? record.getSourceClassName()+"."+record.getSourceMethodName() : msg);
	}

	@Override
	public LogRecordFormatter getFormatter() {
		return formatter;
	}

	@Override
	public synchronized void flush() {
		try {
			currentLogpage().flush();
		} catch (IOException e) {
			reportError(null, e, ErrorManager.FLUSH_FAILURE);
		}
	}

	@Override
	public synchronized void close() throws SecurityException {
		try {
			// Closes every page still on the stack, the current one first: each is the parent of the
			// one above it.
			for (Logpage page = currentLogpage(); page != null; page = page.getParent())
				page.close();
		} catch (IOException e) {
			reportError(null, e, ErrorManager.CLOSE_FAILURE);
		}

	}

	@Override
	public void finalize() throws Throwable {
		// Fails unless only root is on the stack.
		checkRootLogpage().close();
		super.finalize();
	}

}
