package it.uniroma3.hlog;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Customizable template-based class used for outputting page header and footer.
 * PageFormatter is responsible for:
 * <ul>
 * <li>building header, by resolving a template with logpage data</li>
 * <li>building footer, by resolving a template with logpage data</li>
 * <li>building rootPage header, by resolving a template with logpage data</li>
 * <li>building rootPage footer, by resolving a template with logpage data</li>
 * </ul>
 * 
 * 
 * Specifies the format to be used for each page.
 * 
 * @see it.uniroma3.hlog.Logpage
 * @see java.lang.String
 */
public class PageFormatter {
	/**
	 * Page header: $1$=unique identifier of the logpage $2$=logpage startMillis
	 * $3$=relative path to the root directory
	 */
	private final String headerFormat;

	/**
	 * Page footer $1$=unique identifier of the logpage $2$=logpage lifetime
	 * $3$=relative path to the root directory
	 */
	private final String footerFormat;

	/**
	 * Root Page header: $1$=unique identifier of the logpage $2$=logpage
	 * startMillis
	 */
	private final String rootHeaderFormat;

	/**
	 * Root Page footer: $1$=unique identifier of the logpage $2$=logpage
	 * endMillis
	 */
	private final String rootFooterFormat;

	/**
	 * Keys start with the runtime class name, so a subclass reads its own keys, e.g.
	 * "it.uniroma3.hlog.PageFormatter.format.header".
	 */
	public PageFormatter() {
		// we read configuration property
		String cname = this.getClass().getName();
		headerFormat = HypertextualLogManager.getStringProperty(cname
				+ ".format.header",
				LoggingDefaults.LOGPAGE_HEADER);
		footerFormat = HypertextualLogManager.getStringProperty(cname
				+ ".format.footer",
				LoggingDefaults.LOGPAGE_FOOTER);
		rootHeaderFormat = HypertextualLogManager.getStringProperty(cname
				+ ".format.root.header",
				LoggingDefaults.ROOT_PAGE_HEADER);
		rootFooterFormat = HypertextualLogManager.getStringProperty(cname
				+ ".format.root.footer",
				LoggingDefaults.ROOT_PAGE_FOOTER);
	}

	public String getRootPageHeader(Logpage rootpage) {
		// Root templates get no third argument, so a %3$s in them fails with
		// MissingFormatArgumentException.
		return String.format(rootHeaderFormat,
				StringEscapeUtils.escapeHtml4(rootpage.getUnqualifiedIdentifier()),
				rootpage.getStartMillis());
	}

	public String getRootPageFooter(Logpage rootpage) {
		// endMillis is -1 unless the page was closed; Logpage.close sets it before publishing this
		// footer.
		return String.format(rootFooterFormat,
				StringEscapeUtils.escapeHtml4(rootpage.getUnqualifiedIdentifier()),
				rootpage.getEndMillis());
	}

	public String getPageHeader(Logpage logpage) {
		// The identifier is HTML-escaped because it is inserted into markup.
		return String.format(headerFormat,
				StringEscapeUtils.escapeHtml4(logpage.getUnqualifiedIdentifier()),
				logpage.getStartMillis(), logpage.getRootRelativePath());
	}

	public String getPageFooter(Logpage logpage) {
		return String.format(footerFormat,
				StringEscapeUtils.escapeHtml4(logpage.getUnqualifiedIdentifier()),
				logpage.getLifeTime(), logpage.getRootRelativePath());
	}
}
