package it.uniroma3.hlog;

import it.uniroma3.hlog.logrecord.EndPageLogRecord;
import it.uniroma3.hlog.logrecord.HLogRecord;
import it.uniroma3.hlog.logrecord.HypertextualLogRecord;
import it.uniroma3.hlog.logrecord.NewPageLogRecord;

import java.util.logging.LogRecord;

import org.apache.commons.lang3.StringEscapeUtils;

/** 
 * Decouples textual content from content to format for disk formatted logging.
 * Enables hypertextual formatting. Packages raw or formattable content in {@link LogRecord}s differently
 * in order to support hypertextual presentation.
 * 
 * <p>Logically the package processes all string contents with no explicit signs in order to format evidences to user.
 * A set of signature prefixes and suffixes enables finer options for disk formatting in arbitrary places inside logged contents.
 *
 */
public enum HypertextualSignal {
	/** escapes html in the message (by leading with an '@') */
	ESCAPE_HTML { 
		@Override
		public boolean isContainedIn(LogRecord record) {
			// Both prefix and suffix checks read the first String parameter when the message is
			// null.
			return startsWith(record, ESC_HTML_PREFIX);
		}

		@Override
		public HypertextualLogRecord convertTo(LogRecord record) {
			// Prefix is removed before escaping so the "@" marker itself is never escaped into
			// output.
			trimPrefix(record, ESC_HTML_PREFIX);
			escapeHtml(record);
			return getHypertextualLogRecord(record);
		}
		@Override
		public HypertextualLogRecord newHypertextualLogRecord(LogRecord record) {
			return new HLogRecord(record);
		}

		private void escapeHtml(LogRecord record) {
			setMessage(record, StringEscapeUtils.escapeHtml4(getMessage(record)));
		}
	},
	/** sets up a logpage (by trailing with '<<') */
	NEW_PAGE {
		@Override
		public boolean isContainedIn(LogRecord record) {
			// NEW_PAGE is tested before END_PAGE, so ">>x<<" opens a page rather than ending one.
			return endsWith(record, NEW_PAGE_SUFFIX);
		}
		@Override
		public HypertextualLogRecord convertTo(LogRecord record) {
			trimSuffix(record, NEW_PAGE_SUFFIX);
			return getHypertextualLogRecord(record);
		}
		@Override
		public HypertextualLogRecord newHypertextualLogRecord(LogRecord record) {
			return new NewPageLogRecord(record);
		}
	},
	/** terminates the currently open logpage */
	END_PAGE {
		@Override
		public boolean isContainedIn(LogRecord record) {
			return startsWith(record, END_PAGE_PREFIX);
		}
		@Override
		public HypertextualLogRecord convertTo(LogRecord record) {
			trimPrefix(record, END_PAGE_PREFIX);
			return getHypertextualLogRecord(record);
		}
		@Override
		public HypertextualLogRecord newHypertextualLogRecord(LogRecord record) {
			return new EndPageLogRecord(record);
		}
	},
	/** flush the current open logpage */
	FLUSH {
		@Override
		public boolean isContainedIn(LogRecord record) {
			// A message starting with a newline requests a flush; the newline is stripped before
			// publishing.
			return startsWith(record, FLUSH_IT_PREFIX);
		}
		@Override
		public HypertextualLogRecord convertTo(LogRecord record) {
			trimPrefix(record, FLUSH_IT_PREFIX);
			return getHypertextualLogRecord(record);
		}
		@Override
		public HypertextualLogRecord newHypertextualLogRecord(LogRecord record) {
			return new HLogRecord(record);
		}
	},
	/**
	 * Must stay the last constant: it matches everything, so any signal declared after it would
	 * never be chosen.
	 */
	NONE {
		@Override
		public boolean isContainedIn(LogRecord record) {
			return true;
		}
		@Override
		public HypertextualLogRecord convertTo(LogRecord record) {
			return getHypertextualLogRecord(record);
		}
		@Override
		public HypertextualLogRecord newHypertextualLogRecord(LogRecord record) {
			return new HLogRecord(record);
		}
		
	};

	public static final String ESC_HTML_PREFIX = "@";
	public static final String NEW_PAGE_SUFFIX = "<<";
	public static final String END_PAGE_PREFIX = ">>";
	public static final String FLUSH_IT_PREFIX = "\n";

	public abstract boolean isContainedIn(LogRecord record);
	public abstract HypertextualLogRecord convertTo(LogRecord record);

	public HypertextualLogRecord getHypertextualLogRecord(LogRecord record) {
		// Existing hypertextual records are kept as they are, so their own type, not the signal's,
		// decides dispatch.
		return record instanceof HypertextualLogRecord ? (HypertextualLogRecord) record
				: newHypertextualLogRecord(record);
	}
	
	public abstract HypertextualLogRecord newHypertextualLogRecord(LogRecord record);

	
	//helpers to read and rewrite the message of a record, taken from the first parameter when the message is null
	protected boolean startsWith(LogRecord record, String prefix) {
		String message = getMessage(record);
		if (message == null || message.isEmpty()) 
			return false;
		
		return message.startsWith(prefix);
	}

	protected String getMessage(LogRecord record) {
		String message = record.getMessage();
		Object[] pars = record.getParameters();
		// Supports records whose text travels as the first parameter, as produced by logp in
		// HypertextualLogger.
		if ((message == null) && (pars!= null) && (pars.length > 0) && (pars[0] instanceof String)) {
			message = (String) pars[0];
		}
		return message;
	}

	protected void setMessage(LogRecord record, String newValue) {
		Object[] pars = record.getParameters();
		if ((record.getMessage() == null) && (pars!= null) && (pars.length > 0) && (pars[0] instanceof String)) {
			// Writes back to the parameter array in place, so the same array seen by the caller
			// changes too.
			pars[0] = newValue;
		}
		else {
			record.setMessage(newValue);
		}
	}
	
	protected LogRecord trimPrefix(LogRecord record, String prefix) {
		// Called only after the prefix matched, so the message is non-null and long enough; e.g.
		// "@a<b" becomes "a<b".
		setMessage(record, getMessage(record).substring(prefix.length()));
		return record;
	}

	protected boolean endsWith(LogRecord record, String suffix) {
		String message = getMessage(record);
		if (message == null || message.isEmpty()) 
			return false;
		
		return message.endsWith(suffix);
	}
	
	protected LogRecord trimSuffix(LogRecord record, String suffix) {
		String message = getMessage(record);
		// E.g. "step<<" becomes "step"; a bare "<<" becomes an empty message.
		setMessage(record, message.substring(0, message.length()-suffix.length()));
		return record;
	}


	/** First returns an hypertextual signal to be applied by dispatching, or null if nothing is signalled. */
	public static HypertextualSignal grabHypertextualSignal(LogRecord record) {
		// Declaration order sets priority; the first matching signal wins and NONE catches the
		// rest.
		for (HypertextualSignal signal : HypertextualSignal.values()) {
			if (signal.isContainedIn(record))
				return signal;
		}
		
		return null;
	}

}
