package it.uniroma3.hlog;

/**
 * LoggingDefaults contains the default values for each option specified in the
 * logging options of the uniroma3.logging bundle.
 * 
 */
public interface LoggingDefaults {

	/**
	 * Filename path in claspath where the default properties can be found.
	 */
	String LOGGING_DEFAULT_PROPERTIES = "/hlog.default.properties";
	/**
	 * Project custom settings property file.
	 */
	String LOGGING_PROJECT_PROPERTIES = "/hlog.properties";
	/**
	 * Value reserved for root pageName.
	 */
	String ROOT_PAGENAME_PATTERN = "root";
	/**
	 * Default logfiles dirs
	 */
	String LOG_DIR = "log";
	/** Suffix for name of the logfile */
	String LOGFILE_SUFFIX = ".log.html";
	/** Style file */
	String STYLESHEET = "hlog.css";
	/** DTD public & system ids */
	String PAGE_HEADER = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">\n"
			+ "<HTML xmlns=\"http://www.w3.org/1999/xhtml\">\n";
	/**
	 * Html header: here we can modify the css style and page layout of the
	 * logpage: %1$s - unique identifier of the logpage
	 */
	String LOGPAGE_HEADER = "<HEAD><TITLE>%1$s</TITLE></HEAD>%n<BODY>%n";
	/**
	 * Html header for root page: %1$s - unique identifier of the logpage
	 */
	String ROOT_PAGE_HEADER = "";
	/**
	 * Format a plain LogRecord: %1$tc - timestamp %2$s - logger name %3$s -
	 * class name (may be null), %4$s - method name (may be null), %5$s - log
	 * message, %6$s - page identifier, %7$s - page name (not recursive)
	 */
	String LOGRECORD_FORMAT = "%1$tc %2$s%n%4$s: %5$s%n";
	/**
	 * Format an exception log recod, or when a log message is too large to be
	 * printed: %1$tc - timestamp %2$s - logger name %3$s - class name (may be
	 * null), %4$s - method name (may be null), %5$s - exception/error, %6$s -
	 * page identifier, %7$s - page name (not recursive)
	 */
	String EXCRECORD_FORMAT = "%1$tc %2$s%n%4$s: %5$s%n";
	/** Format a new Page record in a parent page */
	String NEWPAGERECORD_PARENT_FORMAT = "%2$s <A href=\"%6$s\">%5$s</A>";
	/** Format a newpage record in a kid page */
	String NEWPAGERECORD_CHILD_FORMAT = "%1$tc <A href=\"%6$s\">Parent page: %6$s</A>";
	/** Format an endPage record in a parent page */
	String ENDPAGERECORD_PARENT_FORMAT = "%2$s <A href=\"%6$s\">%5$s</A>";
	/** Format an endpage record in a kid page */
	String ENDPAGERECORD_CHILD_FORMAT = "%1$tc <A href=\"%6$s\">Back to Parent page: %6$s</A>";
	/** Format a newpage record in a parent page, when published a null log msg */
	String NEWPAGERECORD_PARENT_FORMAT_NULL_MSG = "<A href=\"%6$s\">...</A>";
	/** Format an endpage record in a parent page, when published a null log msg */
	String ENDPAGERECORD_PARENT_FORMAT_NULL_MSG = "<!-- BACK FROM : %6$s -->";
	/**
	 * Format an abrupt end page record in a kid page: $1$tc - timestamp 5$s -
	 * logged exception message 6$s - name of the page
	 */
	String ENDPAGE_ABRUPT_FORMAT = "%1$tc <A href=\"%6$s\">Back to Parent page: %6$s</A> due to <BR/>%5$s";
	/** Start a group of similar records in a table */
	String NEWTABLERECORD_FORMAT = "<TABLE>";
	/** End a group of similar records in a table */
	String ENDTABLERECORD_FORMAT = "</TABLE>";
	/** Single similar record in a table, is a row <TR>... */
	String TABLEROWRECORD_FORMAT = "<TR><TD>%1$tc %2$s%n%4$s:</TD>%5$s</TR>";
	/** Single similar record in a table and a cell <TD>... */
	String TABLECELLRECORD_FORMAT = "<TD>%1$s</TD>";
	/**
	 * Html footer for root page: %1$s - unique identifier of the logpage --- %2$s
	 * - end time in millis of the logpage
	 */
	String ROOT_PAGE_FOOTER = "";
	/**
	 * Html footer: %1$s - unique identifier of the logpage --- %2$s - existence
	 * time in millis of the logpage
	 */
	String LOGPAGE_FOOTER = "Page existed for %2$s millis%n</BODY>%n";
	/**
	 * Html ending tag
	 */
	String PAGE_FOOTER = "</HTML>";
	/**
	 * Renderer classes list.
	 */
	String RENDERERS = "";
	/** Context where the access shall be granted */
	String HLOG_CONTEXT = "hlog";
	/** Port to bind */
	int HLOG_PORT = 8426;
}
