/*
 * Turns log records into HTML text for log pages, using java.util.Formatter patterns that are read
 * once at construction from configurable properties, each with a built-in default. Every path ends
 * in formatRecord, which fills the same six arguments: the record time, the source, the logger
 * name, the localized level name, the formatted message and one extra value, mostly a relative
 * path between a parent page and a child page. The HLog and throwable paths first replace the
 * record's message with rendered HTML, so the message argument carries that HTML. formatRecord
 * sets the time of one shared Date before each use.
 */
package it.uniroma3.hlog;

import it.uniroma3.hlog.logrecord.EndPageLogRecord;
import it.uniroma3.hlog.logrecord.EndTableLogRecord;
import it.uniroma3.hlog.logrecord.HLogRecord;
import it.uniroma3.hlog.logrecord.LinkLogRecord;
import it.uniroma3.hlog.logrecord.NewPageLogRecord;
import it.uniroma3.hlog.logrecord.NewTableLogRecord;
import it.uniroma3.hlog.logrecord.ThrowingLogRecord;
import it.uniroma3.hlog.render.Renderable;
import it.uniroma3.hlog.render.RendererRegister;

import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Custom formatting records into strings
 * <p>
 * Can be configured trough the following properties:
 * <ul>
 * <li>it.uniroma3.hlog.LogRecordFormatter.format</li>
 * </ul>
 *
 *
 */

public class LogRecordFormatter extends Formatter {

	private String logRecordFormat;
	private String excRecordFormat;

	private String newPageRecordParentFormat;
	private String newPageRecordChildFormat;
	private String endPageRecordChildFormat;
	private String endPageRecordParentFormat;
	private String newPageRecordParentFormat_nullMsg;
	private String endPageRecordParentFormat_nullMsg;
	private String endPageAbruptEndFormat;

	private String newTableRecordFormat;
	private String endTableRecordFormat;
	private String tableRowRecordFormat;
	private String tableCellRecordFormat;


	/**
	 * Reused by formatRecord, which sets its time to the record's millis just before String.format
	 * reads it.
	 */
	private final Date date = new Date();

	public LogRecordFormatter() {
		configure();
	}

	private void configure() {

		// Keys are built from the runtime class name, so a subclass reads properties under its own
		// name.
		String cname = this.getClass().getName();

		// In the defaults, %1$tc is the date, %2$s the source, %4$s the level name, %5$s the
		// message and %6$s the extra value; argument 3, the logger name, appears in no default.
		logRecordFormat = HypertextualLogManager.getStringProperty(cname + ".format",
				"%1$tc %2$s%n%4$s: %5$s%n");

		excRecordFormat = HypertextualLogManager.getStringProperty(cname + ".format.throwable",
				"%1$tc %2$s%n%4$s: %5$s%n");

		newPageRecordParentFormat = HypertextualLogManager.getStringProperty(cname + ".format.parent.newpage",
				"%2$s <A href=\"%6$s\">%5$s</A>");

		newPageRecordChildFormat = HypertextualLogManager.getStringProperty(cname + ".format.child.newpage",
				"%1$tc <A href=\"%6$s\">Parent page: %6$s</A>");

		endPageRecordChildFormat = HypertextualLogManager.getStringProperty(cname + ".format.child.endpage",
				"%1$tc <A href=\"%6$s\">Back to Parent page: %6$s</A>");

		endPageRecordParentFormat = HypertextualLogManager.getStringProperty(cname + ".format.parent.endpage",
				"%2$s <A href=\"%6$s\">%5$s</A>");

		newPageRecordParentFormat_nullMsg = HypertextualLogManager.getStringProperty(cname + ".format.parent.newpage_nullmsg",
				"<A href=\"%6$s\">...</A>");

		endPageRecordParentFormat_nullMsg = HypertextualLogManager.getStringProperty(cname + ".format.parent.endpage_nullmsg",
				"<!-- BACK FROM : %6$s -->");

		endPageAbruptEndFormat = HypertextualLogManager.getStringProperty(cname + ".format.child.abruptendpage",
				"%1$tc <A href=\"%6$s\">Back to Parent page: %6$s</A> due to <BR/>%5$s");

		newTableRecordFormat = HypertextualLogManager.getStringProperty(cname + ".format.newtable",
				"<TABLE>");

		endTableRecordFormat = HypertextualLogManager.getStringProperty(cname + ".format.endtable",
				"</TABLE>");

		tableRowRecordFormat = HypertextualLogManager.getStringProperty(cname + ".format.tablerow",
				"<TR><TD>%1$tc %2$s%n%4$s:</TD>%5$s</TR>");

		tableCellRecordFormat = HypertextualLogManager.getStringProperty(cname + ".format.tablecell",
				"<TD>%1$s</TD>");
	}

	public String getNewpageParentFormat() {
		return newPageRecordParentFormat;
	}

	public String getNewpageChildFormat() {
		return newPageRecordChildFormat;
	}

	public String getEndpageChildFormat() {
		return endPageRecordChildFormat;
	}

	public String getEndpageParentFormat() {
		return endPageRecordParentFormat;
	}

	public String getNewtableFormat() {
		return newTableRecordFormat;
	}

	public String getEndtableFormat() {
		return endTableRecordFormat;
	}

	public String getTablerowFormat() {
		return tableRowRecordFormat;
	}

	public String getLogRecordFormat() {
		return logRecordFormat;
	}

	/**
	 * Leave the 1st level {@link #format(LogRecord)} method as a non-abstract
	 * one so as to keep unchanged a compatibility with superclass framework.
	 * Simply provide a default log record format for this method.
	 *
	 * @param record
	 * @return
	 */
	@Override
	public String format(LogRecord record) {
		// The Throwable is passed as the extra sixth argument, which the default pattern does not
		// print.
		return formatRecord(logRecordFormat, record, record.getThrown());
	}

	public String formatInParentPage(NewPageLogRecord record) {
		// With a null message the parent page gets only a link, built from the child's relative
		// path as argument 6.
		String format = formatMessage(record) != null ? newPageRecordParentFormat : newPageRecordParentFormat_nullMsg;
		return formatRecord(format, record, record.getChildRelativePath());
	}

	public String formatInChildPage(NewPageLogRecord record) {
		return formatRecord(newPageRecordChildFormat, record, record.getParentRelativePath());
	}

	public String formatInChildPage(EndPageLogRecord record) {
		return formatRecord(endPageRecordChildFormat, record, record.getParentRelativePath());
	}

	public String formatInParentPage(EndPageLogRecord record) {
		// A null message adds only an HTML comment naming the child path, so nothing visible
		// appears in the parent page.
		String format = formatMessage(record) == null ?
				endPageRecordParentFormat_nullMsg : endPageRecordParentFormat;
		return formatRecord(format, record, record.getChildRelativePath());
	}

	public String format(LinkLogRecord lr) {
		throw new UnsupportedOperationException(lr.getClass() + " not supported yet");
	}

	public String format(NewTableLogRecord record) {
		return formatRecord(newTableRecordFormat, record);
	}

	public String format(EndTableLogRecord record) {
		return formatRecord(endTableRecordFormat, record);
	}

	public String format(ThrowingLogRecord record, Logpage abruptelyEnded) {

		Throwable throwable = record.getThrowable();

		String message = formatHTMLObject(throwable);
		// The record's message is overwritten with the rendered throwable, so %5$s shows it and
		// the previous message is gone after this call.
		record.setMessage(message);

		// The extra argument is the parent path of the page that ended abruptly, so the link leads
		// back to its parent.
		return formatRecord(endPageAbruptEndFormat, record, abruptelyEnded.getParentRelativePath());

	}

	public String format(HLogRecord record) {

		// The message is replaced with its HTML so that formatMessage in formatRecord returns it.
		String message = formatHTMLMessage(record);
		// The message is replaced with its HTML so that formatMessage in formatRecord returns it.
		record.setMessage(message);

		// Tabular records use the row pattern, whose %5$s receives the cells concatenated by
		// formatCells.
		if (record.isTabular()) {
			return formatRecord(tableRowRecordFormat, record);
		} else {
			return formatRecord(logRecordFormat, record);
		}
	}

	public String format(ThrowingLogRecord record) {

		Throwable throwable = record.getThrowable();

		String message = formatHTMLObject(throwable);
		record.setMessage(message);

		return formatRecord(excRecordFormat, record);
	}



	private String formatHTMLMessage(HLogRecord record) {

		Object[] msgs = record.getParameters();

		if (!record.isTabular()) {
			// Non-tabular records must carry at least one parameter; only the first is rendered
			// and the rest are ignored.
			Object msg = msgs[0];
			return formatHTMLObject(msg);
		}

		return formatCells(msgs);
	}

	private String formatCells(Object[] msgs) {

		StringBuilder msg = new StringBuilder();

		for (Object object : msgs) {
			// Each parameter becomes one cell: parameters "a" and "b" with the default
			// "<TD>%1$s</TD>" give "<TD>a</TD><TD>b</TD>".
			msg.append(String.format(tableCellRecordFormat, formatHTMLObject(object)));
		}

		return msg.toString();
	}

	private final String formatHTMLObject(Object msg) {

		// Strings and null skip rendering, and null becomes the text "null"; Renderable objects
		// give their own HTML, and any other object goes through RendererRegister.
		if (!(msg instanceof String) && msg != null) {
			if (msg instanceof Renderable) {
				return ((Renderable) msg).toHTMLstring();
			} else {
				return RendererRegister.render(msg);
			}
		}
		return String.valueOf(msg);
	}

	private String getSource(LogRecord record) {

		String source;
		// Class "Foo" with method "bar" gives "Foo bar"; without a class name the logger name is
		// used, even if a method name is set.
		if (record.getSourceClassName() != null) {
			source = record.getSourceClassName();
			if (record.getSourceMethodName() != null) {
				source += " " + record.getSourceMethodName();
			}
		} else {
			source = record.getLoggerName();
		}

		return source;
	}

	private final String formatRecord(String format, LogRecord record) {
		return formatRecord(format, record, null);
	}

	private final String formatRecord(String format, LogRecord record, Object extra) {

		// The shared Date must be set here, before format reads it, or it would still hold the
		// previous record's time.
		date.setTime(record.getMillis());
		String source = getSource(record);

		// When the extra value is null and the pattern uses %6$s, the text "null" is printed.
		return String.format(format, date, source, record.getLoggerName(),
				record.getLevel().getLocalizedName(),
				formatMessage(record), extra);
	}

}
