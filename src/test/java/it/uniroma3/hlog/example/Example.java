/*
 * Writes an example log: a child page with a popup, a table and a styled warning, then two nested
 * pages that an exception closes, and finally a plain java.util.logging record. It needs the
 * manager named in the class comment.
 */
package it.uniroma3.hlog.example;

import it.uniroma3.hlog.HypertextualLogger;
import it.uniroma3.hlog.Level;

import java.util.Arrays;

import static it.uniroma3.hlog.HypertextualUtils.*;

/**
 * Writes log/root(0).log.html and its child pages. Run it with
 * -Djava.util.logging.manager=it.uniroma3.hlog.HypertextualLogManager (mvn test-compile exec:exec).
 */
public class Example {

	static final HypertextualLogger log = HypertextualLogger.getLogger();

	public static void main(String[] args) {
		log.info("Example started");
		log.newPage("Sorting numbers");
		log.trace("input: " + popup("3 numbers", Arrays.asList(3, 1, 2)));
		log.newTable();
		// The first multi-value record gives the table its header row.
		log.trace("n", "square", "percentage of 9");
		for (int n = 1; n <= 3; n++)
			log.trace(n, n * n, percentage(n * n / 9.0));
		log.endTable();
		log.warn("Almost done: " + styled("color:red;", "careful"));
		log.endPage("Sorted");
		log.newPage("Failing");
		log.newPage("Deeper");
		try {
			Integer.parseInt("not a number");
		} catch (NumberFormatException e) {
			// Closes Deeper and Failing, so the records that follow go into the root page.
			log.throwing(e);
		}
		java.util.logging.Logger.getLogger("plain").log(Level.INFO, "a plain {0} message", "java.util.logging");
		log.info("Example ended");
	}

}
