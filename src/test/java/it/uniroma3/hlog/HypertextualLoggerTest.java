/*
 * Exercises HypertextualLogger through the pages it writes: levels and suppliers, child pages and
 * their links in both directions, flushing and closing, pages of objects, tables, and exceptions
 * that close pages. Errors that the handler reports instead of throwing are collected by an
 * ErrorManager installed before each test. After each test the current page must again be the
 * root, so every test ends each page it opens, whether by endPage or by throwing.
 */
package it.uniroma3.hlog;

import static it.uniroma3.hlog.test.Assert.assertLogContains;
import static it.uniroma3.hlog.test.Assert.assertLogNotContains;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import it.uniroma3.hlog.logrecord.NewPageLogRecord;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HypertextualLoggerTest {

	static final HypertextualLogger log = HypertextualLogger.getLogger();

	/**
	 * Messages the handler sends to its ErrorManager in the current test, checked by the tests
	 * where an error is reported rather than thrown.
	 */
	private final List<String> errors = new ArrayList<>();

	private static Logpage root() {
		return HypertextualLogManager.getLogpageStack().getRoot();
	}

	private static Logpage current() {
		return HypertextualLogManager.getLogpageStack().peek();
	}

	@Before
	public void collectHandlerErrors() {
		log.info("test starts");
		// Replaces the error manager of the root logger's first handler, so that reported failures
		// become assertable messages.
		Logger.getLogger("").getHandlers()[0].setErrorManager(new ErrorManager() {
			@Override
			public void error(String msg, Exception ex, int code) {
				errors.add(msg);
			}
		});
	}

	/**
	 * A page left open would leave the stack above the root and would also break the tests that
	 * run next.
	 */
	@After
	public void backOnTheRootPage() {
		assertSame(root(), current());
	}

	@Test
	public void loggersWriteIntoTheCurrentPageAboveTheirLevel() {
		HypertextualLogger byClass = HypertextualLogger.getLogger(HypertextualLoggerTest.class);
		HypertextualLogger byName = HypertextualLogger.getLoggerByName("by.name");
		assertEquals(HypertextualLoggerTest.class.getName(), log.getName());
		log.error("an error");
		byClass.warn("a warning");
		byName.info("an info");
		log.trace("a trace");
		// The header line gives the simple class name and the method name, and the level and
		// message follow on the next line.
		assertLogContains("HypertextualLoggerTest loggersWriteIntoTheCurrentPageAboveTheirLevel\nSEVERE: an error");
		assertLogContains("WARNING: a warning");
		assertLogContains("INFO: an info");
		assertLogContains("FINEST: a trace");

		// Once the level is WARN, info is dropped, and the trace supplier is never called, since
		// calling it would throw.
		byName.setLevel(Level.WARN);
		byName.info("filtered out");
		byName.trace(() -> { throw new AssertionError("supplier evaluated"); });
		assertLogNotContains("filtered out");
	}

	@Test
	public void aChildPageLiesInItsOwnFolderLinkedBothWays() {
		Logpage child = log.newPage("Step one");
		log.info("inside");
		assertSame(child, current());
		assertSame(child, log.endPage("Step one done"));

		// The message "Step one" becomes the file name Step_one, followed by the page's index
		// among its siblings; the page lies in a folder of the same name.
		String name = "Step_one(" + child.getChildIndex() + ")";
		assertEquals(new File(HypertextualLogManager.getLoggingDir(), name + "/" + name + ".log.html"), child.getFile());
		assertLogContains(root(), "<A href=\"" + name + "/" + name + ".log.html\">Step one</A>");
		assertLogContains(root(), "\">Step one done</A>");
		// The child page links back to the root page file through a path relative to its own
		// folder.
		assertLogContains(child, "<A href=\"../testroot(0).log.html\">Parent page");
		assertLogContains(child, "INFO: inside");
		assertLogContains(child, "</HTML>");
	}

	@Test
	public void pagesWithNoMessageOrASuppliedOne() {
		Logpage unnamed = log.newPage();
		assertSame(unnamed, log.endPage(() -> "supplied end"));
		// With no message the page is named after the calling class and method, and its link in
		// the parent shows "...".
		assertEquals(HypertextualLoggerTest.class.getName() + ".pagesWithNoMessageOrASuppliedOne", unnamed.getName());
		assertLogContains(root(), unnamed.getFile().getName() + "\">...</A>");
		assertLogContains(root(), ">supplied end</A>");

		log.setLevel(Level.WARN);
		try {
			// A page below the logger's level is not opened: null is returned and the message
			// supplier is not evaluated.
			assertNull(log.newPage(() -> { throw new AssertionError("supplier evaluated"); }));
		} finally {
			// Setting the level to null makes the logger inherit its level again, so later tests
			// are not filtered.
			log.setLevel(null);
		}
	}

	@Test
	public void flushAndCloseReachTheHandlersThatRecordsGoTo() throws IOException {
		Logpage page = log.newPage("flushed");
		log.info("first record");
		log.info("second record");
		// Flushing writes the buffered records to the page file; closing then appends the closing
		// HTML tag.
		log.flushHandlers();
		assertTrue(FileUtils.readFileToString(page.getFile()).contains("second record"));
		log.closeAllHandlers();
		assertTrue(FileUtils.readFileToString(page.getFile()).endsWith("</HTML>"));
		// A record logged after the handlers are closed leaves the content already on disk in
		// place.
		log.info("late record");
		String closed = FileUtils.readFileToString(page.getFile());
		assertTrue(closed.contains("second record") && closed.contains("</HTML>"));
		// Pops the page still on the stack, so the check after the test finds the root.
		log.endPage();
	}

	@Test
	public void aPageOfObjects() {
		// A single object goes in at FINEST in its own page, which is closed at once; the parent's
		// link shows the object's text.
		Logpage single = log.page(Arrays.asList(1, 2));
		assertLogContains(single, "FINEST: [1, 2]");
		assertLogContains(single, "</HTML>");
		assertLogContains(root(), "\">[1, 2]</A>");

		// Several values after the message are written as a table row, one cell each.
		Logpage row = log.page("two values", "a", "b");
		assertLogContains(row, "<TD>a</TD><TD>b</TD></TR>");
	}

	@Test
	public void aTableHasARowForEachMultiValueRecord() {
		log.newTable();
		log.trace("x", 1);
		log.trace("y", 2);
		log.endTable();
		assertLogContains("<TABLE><TR><TD>");
		// Each record with several values becomes a row whose first cell holds the level, followed
		// by one cell per value.
		assertLogContains("FINEST:</TD><TD>x</TD><TD>1</TD></TR><TR><TD>");
		assertLogContains("FINEST:</TD><TD>y</TD><TD>2</TD></TR></TABLE>");
	}

	@Test
	public void anExceptionClosesTheForgottenPagesUpToTheRoot() {
		Logpage outer = log.newPage("outer");
		Logpage inner = log.newPage("inner");
		// With no target, throwing closes every open page above the root, each getting a back link
		// and the "due to" cause, and then logs SEVERE in the root.
		log.throwing(new IllegalStateException("lost"));
		assertLogContains(inner, "<A href=\"../outer(" + outer.getChildIndex() + ").log.html\">Back to Parent page");
		assertLogContains(inner, "due to <BR/>java.lang.IllegalStateException: lost");
		assertLogContains(inner, "</HTML>");
		assertLogContains(outer, "due to <BR/>java.lang.IllegalStateException: lost");
		assertLogContains(outer, "</HTML>");
		assertLogContains(root(), "SEVERE: java.lang.IllegalStateException: lost");
	}

	@Test
	public void anExceptionLandsInItsTargetPageOrElseInTheRoot() {
		Logpage target = log.newPage("target");
		Logpage forgotten = log.newPage("forgotten");
		// Only the pages above the target are closed, and the target becomes the current page
		// again.
		log.throwing(target, new RuntimeException("caught here"));
		assertSame(target, current());
		assertLogContains(forgotten, "due to <BR/>java.lang.RuntimeException: caught here");
		assertLogContains(target, "SEVERE: java.lang.RuntimeException: caught here");
		log.endPage();

		// The forgotten page is no longer on the stack, so the exception lands in the root and a
		// "wrong target" error is reported.
		log.throwing(forgotten, new RuntimeException("misdirected"));
		assertLogContains(root(), "SEVERE: java.lang.RuntimeException: misdirected");
		assertLogNotContains(forgotten, "misdirected");
		assertTrue(errors.toString(), errors.get(0).startsWith("a wrong target logpage"));
	}

	@Test
	public void endingTheRootPageIsReportedNotThrown() {
		// Ending the root returns null and reports the error through the ErrorManager; nothing is
		// thrown.
		assertNull(log.endPage());
		assertEquals(Arrays.asList("Cannot pop the root logpage"), errors);
	}

	@Test
	public void aPageThatCannotBeOpenedIsReportedInTheCurrentPage() {
		// Fails only on the new-page record, so the failure happens while the child page is being
		// opened.
		Handler broken = new Handler() {
			@Override
			public void publish(LogRecord record) {
				if (record instanceof NewPageLogRecord)
					throw new LoggingException("broken <handler>");
			}
			@Override
			public void flush() {}
			@Override
			public void close() {}
		};
		Logger.getLogger(log.getName()).addHandler(broken);
		try {
			assertNull(log.newPage("never opened"));
		} finally {
			Logger.getLogger(log.getName()).removeHandler(broken);
		}
		// The error is logged in the current page at SEVERE, with its message HTML-escaped.
		assertLogContains(root(), "SEVERE: Error broken &lt;handler&gt;");
	}

	@Test
	public void staticLoggingFindsTheCallingClassAndMethod() {
		StaticLogging logging = new StaticLogging();
		// StaticLogging writes at INFO, so this keeps its records above the logger's level during
		// the test.
		log.setLevel(Level.INFO);
		try {
			logging.newPage("static page");
			Logpage page = current();
			logging.log("static record");
			logging.endPage();
			assertEquals("static page", page.getName());
			// The record names this test class and method, found by the static wrapper from the
			// call stack.
			assertLogContains(page, "HypertextualLoggerTest staticLoggingFindsTheCallingClassAndMethod\nINFO: static record");
			assertLogContains(page, "</HTML>");
		} finally {
			log.setLevel(null);
		}
	}

}
