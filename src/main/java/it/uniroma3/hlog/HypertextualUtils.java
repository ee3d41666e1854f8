package it.uniroma3.hlog;

import it.uniroma3.hlog.render.HLogObjectServer;
import it.uniroma3.hlog.render.RendererRegister;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Utils class for HLog logger.
 * <p>
 * Methods from this class enhance the logging related to other types of data,
 * graphics, related logging records using hypertextual elements
 *
 */

public class HypertextualUtils {

    /**
     * Object pages are written as the popping object's identity hash plus this suffix.
     */
    private static final String HTML_SUFFIX = ".html";

    /**
     * Link-related methods
     */

    public static Link linkTo(URI uri) {
        // A null URI, URL, File or page gives the shared Link.NULL instead of throwing.
        if (uri == null)
            return Link.NULL;
        return linkTo(uri.toString());
    }

    public static Link linkTo(URL url) {
        if (url == null)
            return Link.NULL;
        return linkTo(url.toString());
    }

    public static Link linkTo(File file) {
        if (file == null)
            return Link.NULL;

        // The href uses the absolute path. The visible text is the path as given, which may be
        // relative.
        return new Link(file.getAbsoluteFile().toString(), file.toString());
    }

    public static Link linkTo(Logpage page) {
        if (page == null)
            return Link.NULL;

        return linkTo(page.getFile());
    }

    /**
     * The target doubles as the visible anchor text.
     */
    public static final Link linkTo(String target){
        return new Link(target);
    }

    public static final Link linkTo(String target, String anchor){
        return new Link(target, anchor);
    }

    public static class Link {

        public static Link NULL = new Link(null, null);

        private final String target;
        private String anchor;

        private Link(String target) {
            this(target, target);
        }

        private Link(String target, String anchor) {
            this.target = target;
            this.anchor = anchor;
        }

        /**
         * Returns a new Link to the same target with the given anchor; this instance, which may be
         * the shared NULL, is left as it is.
         */
        public Link withAnchor(String anchor) {
            return new Link(target, anchor); // Fluent API
        }

        public Link withAnchor(Object anchor) {
            // A null anchor becomes the text "null".
            return withAnchor(Objects.toString(anchor));
        }

        /**
         * Target and anchor are inserted verbatim, so callers must pass text that is already
         * HTML-safe.
         */
        public String toString() {
            return
                "<A href=\"" + target + "\">" +
                anchor +
                "</A>";
        }

    }
    
    /**
     * Styled Objects
     */
    public static StyledObject styled(String styOrCls, Object object) {
        return new StyledObject(styOrCls, object);
    }

    public static class StyledObject {

        private String styOrCls;
        private Object target;

        private StyledObject(String styOrCls, Object target) {
            this.styOrCls = styOrCls;
            this.target = target;
        }

        public Object getStyledObject() {
            return target;
        }

        public String toString() {
            // A style string containing ';' becomes a style attribute, otherwise a class. A null
            // target gives an empty SPAN.
            return tag("SPAN", styOrCls, getStyledObject());
        }

    }

    /**
     * General tooltips
     */

    public static String tooltip(String hoverAnchor, String text) {
        // Text goes unescaped into the attribute. The "tooltip" attribute is custom, while "title"
        // below uses the browser's own tooltip.
        return "<SPAN tooltip=\"" + text + "\">" + hoverAnchor + "</SPAN>";
    }

    public static String nativeTooltip(String hoverAnchor, String text) {
        return "<SPAN title=\"" + text + "\">" + hoverAnchor + "</SPAN>";
    }



    /**
     * Generic Object Rendering Framework
     */

    /**
     * @see RendererRegister#render(Object)
     */
    public static String render(Object object) {
        return RendererRegister.render(object);
    }

    /**
     * @see #popup(String, Object)
     */
    public static String popup(Object popping) {
        // popping must be non-null, since its toString() is used as the anchor.
        return popup(popping.toString(), popping);
    }


    /**
     * Generic popup, which will render in a separated pane an HTML
     * representation of the popping object.
     * @param hoverAnchor
     * @param popping
     * @return
     */
    public static String popup(String hoverAnchor, Object popping) {
        // Eager rendering: the whole object's HTML is embedded in the page right now.
        return popupHTMLtemplate(hoverAnchor, render(popping));
    }


    /**
     * @see #lazyPopup(String, Object)
     */
    public static String lazyPopup(Object popping) {
        return lazyPopup(popping.toString(), popping);
    }


	/**
     * Generic popup pane that is opened on pointing at the hoverAnchor and
     * whose content is lazily loaded from the HLog Object Server.
     * Beware that lazy popup objects must be registered into the HLog Object
     * Server, hence if the popping object cannot be registered calling this
     * method is equivalent to call {@link #popup(String, Object)}
     * <p>
     * For the registered object an OBJECT tag will be rendered pointing at
     * its lazy object URL.
     * @param hoverAnchor
     * @param popping
     * @return
     */
    public static String lazyPopup(String hoverAnchor, Object popping) {
        try {
            // Starts the object server on first use. Any registration failure falls back to an
            // eager popup.
            cacheObject(popping);
        } catch (LoggingException le) {
            // Cannot register object: generate a standard popup instead
            return popup(hoverAnchor, popping);
        }
        return popupHTMLtemplate(hoverAnchor, lazyObjectHTMLtemplate(popping));
    }

    /**
     * @see #objectPopup(String, Object)
     */
    public static String objectPopup(Object popping) {
        return objectPopup(popping.toString(), popping);
    }


    /**
     * This method returns a pane containing an OBJECT that points to an object
     * page related to the {@code popping} object. For each such popping objects
     * a HTML file will be flushed into the log dir, corresponding to a
     * rendering of the object into it.
     * <p>
     * If the object page cannot be saved, a standard popup is returned instead.
     *
     * @param hoverAnchor
     * @param popping
     *            The main object to be rendered
     */
    public static String objectPopup(String hoverAnchor, Object popping) {
        try {
            // If the page cannot be written, this falls back to an eager popup, so logging never
            // fails here.
            saveObject(popping);
        } catch (LoggingException le) {
            // Cannot register object: generate a standard popup instead
            return popup(hoverAnchor, popping);
        }
        return objectPopupHTMLTemplate(hoverAnchor, popping);
    }

    private static void saveObject(Object popping) {
        try {
            File objectFile = objectFile(popping);
            // A page written less than 30 s ago is reused, so logging the same object repeatedly
            // renders it once per window.
            if (!existAfreshObjectFile(objectFile))
                Files.write(objectFile.toPath(),
                            HLogObjectServer.renderObjectPage(popping).getBytes());
        }
        catch (IOException ioe) {
            // The IOException is wrapped so that objectPopup's catch turns it into the fallback.
            throw new LoggingException(ioe);
        }
    }


	private static boolean existAfreshObjectFile(File objectFile) {

		if (!objectFile.exists())
			return false;
		// Example: a file modified 10 000 ms ago is fresh, while one modified 45 000 ms ago is
		// rewritten.
		long sinceLastUpdate = System.currentTimeMillis() - objectFile.lastModified();
		
		// Object files written within the last 30 seconds are considered fresh
		return sinceLastUpdate < 30 * 1000;
	}

	/**
	 * Created lazily and only inside the synchronized initObjectServer.
	 */
	private static HLogObjectServer hlogServer;
    
    private static void cacheObject(Object popping) {
        try {
            initObjectServer();
        } catch (IOException e) {
            e.printStackTrace(System.err);
            // Rethrown as LoggingException so that lazyPopup falls back to an eager popup.
            throw new LoggingException("Cannot init HLog Object Server", e);
        }
        HLogObjectServer.ObjectCache cache = hlogServer.getObjectCache();
        cache.register(popping);
    }

    /**
     * Initialize the HLog object server that implements the <q>Lazy Popup</q> feature. When
     * shutting down HLog, the server is stopped before exiting the Java VM.
     */
    private static synchronized void initObjectServer() throws IOException {
        // Only the first successful call creates and starts the server. The hook stops it when the
        // JVM exits.
        if (hlogServer == null) {
            HLogObjectServer server = new HLogObjectServer("hlog");
            server.start();
            hlogServer = server;
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    hlogServer.stop();
                }
            });
        }
    }

    /**
     * The anchor and the hidden DIV.show content share one SPAN.anchor inside DIV.popup.
     */
    private static String popupHTMLtemplate(String hoverAnchor, String popping) {
        return "<DIV class=\"popup\"><SPAN class=\"anchor\">"
                + hoverAnchor
                + "<DIV class=\"show\">" + popping + "</DIV></SPAN></DIV>";
    }

    private static String lazyObjectHTMLtemplate(Object popping) {
        // The inner text is shown only when the browser cannot load the OBJECT data.
        return "<OBJECT type=\"text/html\" data=\""
                + HLogObjectServer.lazyObjectUrl(popping)
                + "\">"
                + alternativeMessageLazyObjects(popping)
                + "</OBJECT>";
    }

    private static String objectPopupHTMLTemplate(String hoverAnchor, Object popping) {
        // The data attribute is the same absolute file path that saveObject writes.
        return popupHTMLtemplate(hoverAnchor,
                    "<OBJECT type=\"text/html\" data=\""
                + objectFile(popping)
                + "\">" + alternativeMessageObjectPopups(popping)
                + "</OBJECT>");
    }

    private static String alternativeMessageObjectPopups(Object popping) {
        // The identity hash matches the object file name, so the message identifies which page
        // failed.
        return "Cannot render object " + System.identityHashCode(popping);
    }

    private static String alternativeMessageLazyObjects(Object popping) {
        return "Log object server not working: cannot render object " + System.identityHashCode(popping);
    }

    private static File objectFile(Object popping) {
        // Example: identity hash 12345 gives <loggingDir>/12345.html.
        return new File(
                HypertextualLogManager.getLoggingDir().getAbsolutePath(),
                Integer.toString(System.identityHashCode(popping)) + HTML_SUFFIX);
    }



    /**
     * Collection format aimed at avoiding verbose lists.
     *
     * @param collection
     * @param n
     * @return
     */
    public static <T> String firstN(Collection<T> collection, int n) {
        return firstN(collection, n, 0);
    }

    /**
     * Collection format aimed at avoiding verbose lists. Items are reported up
     * to the first n items of the argument collection
     *
     * @param collection
     * @param n
     * @param len
     * @return
     */
    public static <T> String firstN(Collection<T> collection, int n, int len) {
        // Example: [a,b,c,d] with n=2 gives "a,b,&hellip;". When n <= 0 every item is listed, and
        // an empty collection gives "".
        StringBuilder result = new StringBuilder();
        int counter = 0;
        Iterator<T> iterator = collection.iterator();
        while (iterator.hasNext()) {
            result.append(truncate(String.valueOf(iterator.next()), len));
            if (iterator.hasNext()) { // More items follow
                result.append(",");
            }
            if (++counter == n) {
                if (iterator.hasNext()) { // Some element still to be done
                    result.append("&hellip;");
                }
                break;
            }
        }
        return result.toString();
    }

    /**
     * @param s
     * @param max_length
     *            after truncation. If not positive no
     *            truncation is performed
     * @return s as is if the truncation condition is not satisfied, otherwise
     *         '&hellip;' is added to it
     */
    public static String truncate(String s, int max_length) {
        // Example: ("abcdef", 4) gives "abc&hellip;". The entity counts as the fourth visible
        // character.
        if (s == null || max_length <= 0)
            return s;

        return (s.length() > max_length ? hellips(s, max_length) : s);
    }



    public static String hellips(String s, int max_length) {
        // Requires 1 <= max_length <= s.length()+1, otherwise substring throws.
        return s.substring(0, max_length - 1) + "&hellip;";
    }

    public static String escapeAndHellips(String s, int max_length) {
        // Only the kept prefix is escaped, so the cut never splits an entity.
        return StringEscapeUtils.escapeHtml4(s.substring(0, max_length - 1)) + "&hellip;";
    }

    public static String truncateAndEscape(String s, int max_length) {
        // A null string or non-positive limit is returned as is, without escaping.
        if (s == null || max_length <= 0)
            return s;

        return (s.length() > max_length ? escapeAndHellips(s, max_length) : StringEscapeUtils.escapeHtml4(s));
    }

    public static String truncateEscapeAndTooltip(String s, int max_length) {
        return truncateEscapeAndTooltip(s, max_length, s);
    }

    public static String truncateEscapeAndTooltip(String s, int max_length, String tooltip) {
        if (s == null)
            return null;

        // No tooltip is added when nothing is cut and the tooltip equals s. Because the test is
        // strict, a string of exactly max_length is still cut: ("abcd", 4) gives "abc&hellip;".
        if (max_length <= 0 || (s.length() < max_length && s.equals(tooltip)))
            return StringEscapeUtils.escapeHtml4(s);

        // The string fits but the tooltip differs, so it is shown whole with the tooltip.
        if (s.length() < max_length) // Simple escape, no need to truncate
            return nativeTooltip(tooltipAnchor(StringEscapeUtils.escapeHtml4(s)), StringEscapeUtils.escapeHtml4(tooltip));

        return nativeTooltip(tooltipAnchor(escapeAndHellips(s, max_length)), StringEscapeUtils.escapeHtml4(tooltip));
    }

    private final static String tooltipAnchor(String anchor) {
        return tag("SPAN", "tooltipAnchor", anchor);
    }

    public static String percentage(double d) {
        // Uses the Italian percent format: 0.256 gives "26%", and 12.5 gives "1.250%".
        return format(NumberFormat.getPercentInstance(Locale.ITALY), d);
    }

    public static String format(NumberFormat nf, double d) {
        // Both positive and negative infinity render as the ∞ entity.
        if (Double.isInfinite(d))
            return "&#8734;";

        if (Double.isNaN(d))
            return "&bot;";

        return nf.format(d);
    }



    /**
     * Turn 'normal' spaces ( ) into non-breaking spaces (&nbsp;) to avoid line
     * breaking in Html output.
     * @param s
     * @return
     */
    public static String nbsp(String s) {
        // Only U+0020 is replaced. Tabs and other whitespace still allow breaks.
        return s.replace(" ", "&nbsp;");
    }

    /**
     * Html tag methods
     */


    public static String tag(String tag, String styOrClass, Object content) {
        return tag(tag, styOrClass, content, "");
    }


    public static String tag(String tag, String styOrClass, Object content, String orElse) {
        return "<" + tag + stylingAttributes(styOrClass) + ">" + tagContent(content, orElse) + "</" + tag + ">";
    }


    public static String tag(String tag, String sty, String cssClass, Object content, String orElse){
        return "<" + tag + stylingAttributes(sty, cssClass) + ">" + tagContent(content, orElse) + "</" + tag + ">";
    }

    private final static String tagContent(Object content, String orElse) {
        // Non-null content, including plain strings, goes through RendererRegister. Null content
        // gives orElse.
        return (content == null ? orElse : render(content));
    }

    private final static String stylingAttributes(String styOrClass) {
        if (styOrClass ==  null)
            return "";

        // Example: "color:red;" becomes a style attribute and "highlight" a class. "color:red"
        // without ';' is treated as a class.
        return (styOrClass.contains(";") ? stylingAttributes(styOrClass, null) : stylingAttributes(null, styOrClass));
    }

    private final static String stylingAttributes(String sty, String cls) {
        StringBuilder result = new StringBuilder();

        // Blank values add no attribute at all.
        if(sty != null && !sty.trim().isEmpty()){
            result.append(" style=\"" + sty +"\"");
        }
        if(cls != null && !cls.trim().isEmpty()){
            result.append(" class=\"" + cls+"\"");
        }

        return result.toString();
    }

}
