package it.uniroma3.hlog.test;

import it.uniroma3.hlog.HypertextualLogManager;
import it.uniroma3.hlog.Logpage;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

/**
 * An object of this class is an assertion tool to invoke the {@link org.junit.Assert} class
 * and relative methods in order to test the logs.
 */
public class Assert {

	/**
	 * @see Assert#assertLogNotContains(Logpage, String)
	 */
	public static void assertLogNotContains(String wanted) {
		// Checks the page on top of the logpage stack, that is the one currently being written.
		assertLogNotContains(HypertextualLogManager.getLogpageStack().peek(), wanted);
	}

	/**
	 * If the logpage given as the argument does not containg the parameter wanted it ends successfully, 
	 * otherwise it fails and the application prints out the logpage's content and the wanted parameter
	 * @param page is the logpage whose content is checked 
	 * @param wanted is the string which should not be contained into the logpage's content
	 */
	public static void assertLogNotContains(Logpage page,String wanted) {
		File current = page.getFile();
		assertFileNotContains(current, wanted);
	}

	/**
	 * @see it.uniroma3.hlog.test.Assert#assertLogContains(Logpage, String)
	 */
	public static void assertLogContains(String wanted) {
		// Uses the page on top of the logpage stack as the page to check.
		assertLogContains(HypertextualLogManager.getLogpageStack().peek(), wanted);
	}

	/**
	 * If a given logpage contains the parameter wanted  as an argument then the application finish successfully,
	 * otherwise it stops and print out the logpage's content and the wanted parameter
	 * @param page is the current page which is checked
	 * @param wanted is the string which should be contained into the page's content
	 */
	public static void assertLogContains(Logpage page, String wanted) {
		File current = page.getFile();
		assertFileContains(current, wanted);
	}

	/**
	 * If the file contains the String wanted as an argument, this method finish successfully
	 * (i.e the test evidence that the expected behavior is topic of the code) otherwise it stops
	 * and print out the file's content together with the wanted parameter
	 * 
	 * @param file is the file which is checked
	 * @param wanted is the string which should be contained into the file
	 */
	public static void assertFileContains(File file, String wanted) {
		assertFileContent(file, wanted, true);
	}

	/**
	 * Print out the file's content in case the string wanted is contained into it
	 * @param file is the file which is checked
	 * @param wanted is the string which should not be contained into the file
	 */
	public static void assertFileNotContains(File file, String wanted) {
		assertFileContent(file, wanted, false);
	}

	private static void assertFileContent(File file, String wanted, boolean expectedOrNot) {

		checkArgs(file, wanted);

		String content = getContent(file);
		// For example, wanted "abc" with expectedOrNot false gives "abc\n was not expected to be
		// in \n" followed by the content.
		String unitMsg = wanted + "\n was" + (expectedOrNot ? " " : " not ") + "expected to be in \n" + content;

		// Comparing the boolean to expectedOrNot lets one method serve both the contains and the
		// not-contains assertions.
		org.junit.Assert.assertEquals(unitMsg,expectedOrNot,content.contains(wanted));

	}

	private static void checkArgs(File file, String wanted) {
		org.junit.Assert.assertNotNull(file);
		org.junit.Assert.assertNotNull(wanted);
		// Existence and regular-file checks give a readable failure before any read is tried.
		org.junit.Assert.assertTrue("file " + file + " not found",file.exists());
		org.junit.Assert.assertTrue(file.isFile());
	}

	private static String getContent(File file) {

		// Handlers are flushed first so buffered log records are on disk before the file is read.
		flushAllLoggerHandlers(); // Just to be sure to get the entire content of the file

		String content = null;

		try {

			// The single-argument readFileToString uses the platform default charset.
			content = FileUtils.readFileToString(file);
			org.junit.Assert.assertNotNull(content);

		} catch (IOException e) { org.junit.Assert.fail(e.getMessage());}

		return content;

	}

	/**
	 * Use this method in order to be sure to write entire content of the file on the disk
	 */
	private static void flushAllLoggerHandlers() {

		LogManager logManager = HypertextualLogManager.getLogManager();
		Enumeration<String> loggerNames = logManager.getLoggerNames();

		while (loggerNames.hasMoreElements()) {

			String name = loggerNames.nextElement();
			Logger logger = logManager.getLogger(name);

			// A logger can be reported by name yet be null from getLogger, so it is skipped.
			if (logger == null)
				continue;

			for (Handler h : logger.getHandlers())
				h.flush();
		}

	}

	/**
	 * Assert that file contains a subdirectory whose name is name
	 * @param file is the directory to be searched in.
	 * @param name the name of the subdirectory
	 */
	public static void assertDir(File file, String name) {

		File dir = new File(file, name);
		org.junit.Assert.assertTrue(dir.exists());
		org.junit.Assert.assertTrue(dir.isDirectory());

	}

}
