/*
 * Shows that records from a plain java.util.logging Logger act as signals: a message ending in
 * "<<" opens a page named by the text before the marker, one starting with ">>" ends the current
 * page, and one starting with "@" is HTML-escaped. Parameters are filled into the message before
 * it is checked for signals.
 */
package it.uniroma3.hlog;

import static it.uniroma3.hlog.test.Assert.assertLogContains;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class HypertextualSignalTest {

	static final Logger plain = Logger.getLogger("plain");

	private static Logpage current() {
		return HypertextualLogManager.getLogpageStack().peek();
	}

	@Test
	public void plainMessagesSignalPagesAndEscaping() {
		Logpage root = current();
		plain.log(Level.INFO, "no {0} signal", "hypertextual");
		plain.info("Plain step<<");
		Logpage step = current();
		// The "@" prefix is removed and the rest is escaped, so the bold tags and the ampersand
		// show up as text.
		plain.log(Level.WARNING, "@<B>{0}</B> & co", "escaped");
		plain.info(">>Plain step done");
		assertSame(root, current());

		assertEquals("Plain step", step.getName());
		assertLogContains(root, "INFO: no hypertextual signal");
		assertLogContains(root, step.getFile().getName() + "\">Plain step</A>");
		assertLogContains(root, "\">Plain step done</A>");
		assertLogContains(step, "WARNING: &lt;B&gt;escaped&lt;/B&gt; &amp; co");
		assertLogContains(step, "</HTML>");
	}

	@Test
	public void aNewPageSuffixWinsOverAnEndPagePrefix() {
		// With both markers present, the trailing "<<" decides: a page opens and keeps the leading
		// ">>" in its name.
		plain.info(">>both<<");
		assertEquals(">>both", current().getName());
		// A bare ">>" only ends the page, which brings the stack back to the root.
		plain.info(">>");
		assertTrue(current().isRootPage());
	}

	@Test
	public void aLeadingNewlineFlushesThePageToDisk() throws IOException {
		HypertextualLogger.getLoggerByName("hypertextual").info("@<I>hypertextual</I>");
		// A message starting with a newline forces the page to disk, so the file read next already
		// holds both records.
		plain.info("\nflushed");
		String onDisk = FileUtils.readFileToString(current().getFile(), Charset.defaultCharset());
		assertTrue(onDisk.contains("INFO: &lt;I&gt;hypertextual&lt;/I&gt;\n"));
		assertTrue(onDisk.contains("INFO: flushed\n"));
	}

}
