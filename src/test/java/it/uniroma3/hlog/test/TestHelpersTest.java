/*
 * Exercises the test helpers. It checks that the log assertions find text that has been logged and
 * reject text that has not. It checks that records from concurrent threads all reach the log, and
 * how a call run on a new thread returns its value or ends in an exception. It also checks that
 * each TestFilesOrganizer gets its own base directory inside the system temporary directory.
 */
package it.uniroma3.hlog.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import it.uniroma3.hlog.HypertextualLogger;

import java.io.File;
import java.io.IOException;

import org.junit.Test;

public class TestHelpersTest {

	/**
	 * One logger shared by all tests, whose records the Assert helpers search.
	 */
	static final HypertextualLogger log = HypertextualLogger.getLogger();

	@Test
	public void assertionsReadTheCurrentPage() {
		log.info("helpers at work");
		Assert.assertLogContains("helpers at work");
		Assert.assertLogNotContains("never logged");
		AssertionError error = assertThrows(AssertionError.class, () -> Assert.assertLogContains("never logged"));
		// The failure message starts with the missing text, then "was expected to be in" and the
		// text that was searched.
		assertTrue(error.getMessage().startsWith("never logged\n was expected to be in \n"));
		// A file that does not exist makes assertFileContains fail rather than pass.
		assertThrows(AssertionError.class, () -> Assert.assertFileContains(new File("no such file"), "x"));
	}

	@Test
	public void threadsLogTogetherWithoutLosingRecords() throws Exception {
		Runnable[] writers = new Runnable[4];
		for (int t = 0; t < writers.length; t++) {
			// The loop index is copied into an effectively final local so the lambda can capture
			// it.
			int thread = t;
			writers[t] = () -> {
				for (int i = 0; i < 25; i++)
					log.info("thread " + thread + " record " + i + ".");
			};
		}
		// Four writers of 25 records each give 100 records, and every one is checked afterwards.
		ConcurrentTestUtils.parallelExecution(writers);
		for (int t = 0; t < writers.length; t++)
			for (int i = 0; i < 25; i++)
				Assert.assertLogContains("thread " + t + " record " + i + ".");

		assertEquals("called", ConcurrentTestUtils.callFromNewThread(() -> "called"));
		// An exception thrown on the new thread does not propagate: the call returns null instead.
		assertNull(ConcurrentTestUtils.callFromNewThread(() -> { throw new IllegalStateException("expected"); }));
	}

	@Test
	public void aTestFilesOrganizerHasATemporaryDirOfItsOwn() throws IOException {
		TestFilesOrganizer organizer = new TestFilesOrganizer();
		// The temporary directory is made absolute so it can equal the parent of the organizer's
		// base directory.
		File tmp = new File(System.getProperty("java.io.tmpdir")).getAbsoluteFile();
		File base = organizer.getBaseDir();
		assertEquals(tmp, base.getParentFile());
		Assert.assertDir(tmp, base.getName());
		assertEquals(new File(base, "x.txt"), organizer.newFile("x.txt"));
		// A second organizer gets a base directory distinct from the first one.
		assertNotEquals(base, new TestFilesOrganizer().getBaseDir());
	}

}
