/*
 * Checks the HTML helpers of HypertextualUtils case by case: links, styled spans, tags and
 * tooltips, truncation with escaping, lists and numbers, rendering of objects, and popups. For an
 * object popup the rendered page is written to a file in the logging folder; for a lazy popup it
 * is served over loopback by HLogObjectServer, and while the port is taken the plain popup is
 * produced instead.
 */
package it.uniroma3.hlog;

import static it.uniroma3.hlog.HypertextualUtils.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import it.uniroma3.hlog.HypertextualUtils.Link;
import it.uniroma3.hlog.render.HLogObjectServer;
import it.uniroma3.hlog.render.Renderable;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class HypertextualUtilsTest {

	@Test
	public void links() {
		assertEquals("<A href=\"http://x.org\">http://x.org</A>", linkTo(URI.create("http://x.org")).toString());
		// withAnchor replaces the default anchor text, so the link shows 42.
		assertEquals("<A href=\"t\">42</A>", linkTo("t", "a").withAnchor((Object) 42).toString());
		// A null URL yields the shared Link.NULL object and no tag.
		assertSame(Link.NULL, linkTo((URL) null));
		File file = new File("some/file.txt");
		assertEquals("<A href=\"" + file.getAbsolutePath() + "\">some/file.txt</A>", linkTo(file).toString());
	}

	@Test
	public void stylesTagsAndTooltips() {
		// Compared with the next line, a value with a colon is used as an inline style and one
		// without as a class name.
		assertEquals("<SPAN style=\"color:red;\">x</SPAN>", styled("color:red;", "x").toString());
		assertEquals("<SPAN class=\"hot\">x</SPAN>", styled("hot", "x").toString());
		assertEquals("<P style=\"a:b\" class=\"c\">1</P>", tag("P", "a:b", "c", 1, ""));
		// A blank style and a null class produce no attributes at all.
		assertEquals("<B>none</B>", tag("B", " ", null, "none"));
		assertEquals("<SPAN tooltip=\"tip\">x</SPAN>", tooltip("x", "tip"));
		assertEquals("<SPAN title=\"tip\">x</SPAN>", nativeTooltip("x", "tip"));
	}

	@Test
	public void truncationAndEscaping() {
		// The limit counts the ellipsis: with a limit of 4, "abcdef" keeps "abc" plus the
		// ellipsis, while "abcd", already 4 long, stays as it is.
		assertEquals("abc&hellip;", truncate("abcdef", 4));
		assertEquals("abcd", truncate("abcd", 4));
		// The text is truncated before it is escaped: with a limit of 3, "<abcd" keeps "<a", which
		// then becomes "&lt;a" plus the ellipsis.
		assertEquals("&lt;a&hellip;", truncateAndEscape("<abcd", 3));
		assertEquals("a&amp;b", truncateAndEscape("a&b", 5));
		assertEquals("a&lt;b", truncateEscapeAndTooltip("a<b", 10));
		// When the text is cut, the full escaped text goes into a native tooltip around the
		// truncated anchor.
		assertEquals("<SPAN title=\"a&lt;cd\"><SPAN class=\"tooltipAnchor\">a&lt;&hellip;</SPAN></SPAN>",
				truncateEscapeAndTooltip("a<cd", 3));
		assertEquals("<SPAN title=\"tip\"><SPAN class=\"tooltipAnchor\">x</SPAN></SPAN>",
				truncateEscapeAndTooltip("x", 5, "tip"));
	}

	@Test
	public void collectionsAndNumbers() {
		List<String> items = Arrays.asList("a", "b", "c", "d");
		// Shows two items and then an ellipsis; a count of 0 shows all of them.
		assertEquals("a,b,&hellip;", firstN(items, 2));
		assertEquals("a,b,c,d", firstN(items, 0));
		// The third argument truncates each item: "abcd" with a limit of 3 becomes "ab" plus an
		// ellipsis.
		assertEquals("ab&hellip;,b,&hellip;", firstN(Arrays.asList("abcd", "b", "c"), 2, 3));
		// 0.256 is rounded to the nearest whole percent, 26%.
		assertEquals("26%", percentage(0.256));
		assertEquals("&#8734;", HypertextualUtils.format(NumberFormat.getInstance(), Double.NEGATIVE_INFINITY));
		assertEquals("&bot;", HypertextualUtils.format(NumberFormat.getInstance(), Double.NaN));
		assertEquals("a&nbsp;b&nbsp;c", nbsp("a b c"));
	}

	@Test
	public void objectsRenderThemselvesOrAsStrings() {
		Renderable renderable = () -> "<I>self</I>";
		assertEquals("<I>self</I>", render(renderable));
		// Strings are returned without escaping, and null gives "null".
		assertEquals("<a>", render("<a>"));
		assertEquals("null", render(null));
		assertEquals("<DIV class=\"popup\"><SPAN class=\"anchor\">[1]<DIV class=\"show\">[1]</DIV></SPAN></DIV>",
				popup(Arrays.asList(1)));
	}

	@Test
	public void anObjectPopupWritesTheObjectPage() throws IOException {
		Renderable popping = () -> "<I>saved</I>";
		// Writes the rendered object to a page named after its identity hash code, and embeds that
		// file through an OBJECT tag.
		String html = objectPopup("anchor", popping);
		File page = new File(HypertextualLogManager.getLoggingDir().getAbsolutePath(),
				System.identityHashCode(popping) + ".html");
		assertTrue(html, html.contains("<OBJECT type=\"text/html\" data=\"" + page + "\">"));
		assertTrue(FileUtils.readFileToString(page, StandardCharsets.UTF_8).contains("<BODY><I>saved</I></BODY>"));
	}

	@Test
	public void aLazyPopupIsServedOverLoopback() throws IOException {
		Renderable popping = () -> "<I>lazy</I>";
		String url = HLogObjectServer.lazyObjectUrl(popping);
		// Holding the server port on localhost makes the server fail to start, so both calls
		// return the plain popup.
		try (ServerSocket busy = new ServerSocket(LoggingDefaults.HLOG_PORT, 1, InetAddress.getByName("localhost"))) {
			assertEquals(popup("anchor", popping), lazyPopup("anchor", popping));
			assertEquals(popup("anchor", popping), lazyPopup("anchor", popping));
		}
		// Once the port is free, the popup points to the object's URL on the local server.
		String html = lazyPopup("anchor", popping);
		assertTrue(html, html.contains("<OBJECT type=\"text/html\" data=\"" + url + "\">"));

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, connection.getResponseCode());
		assertTrue(IOUtils.toString(connection.getInputStream(), StandardCharsets.UTF_8).contains("<BODY><I>lazy</I></BODY>"));
		// An id that no registered object has gets a 404.
		HttpURLConnection unknown = (HttpURLConnection) new URL(url + "x").openConnection();
		assertEquals(404, unknown.getResponseCode());
	}

}
