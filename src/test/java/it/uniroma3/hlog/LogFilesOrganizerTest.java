/*
 * Checks where LogFilesOrganizer puts pages: each child page lies in a folder named after its
 * sanitized name and its index among its siblings, nested under its parent's folder, and
 * createFiles leaves the logging folder empty.
 */
package it.uniroma3.hlog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import it.uniroma3.hlog.test.Assert;
import it.uniroma3.hlog.test.TestFilesOrganizer;

import java.io.File;
import java.io.IOException;

import org.junit.Test;

public class LogFilesOrganizerTest {

	private final LogFilesOrganizer organizer = new TestFilesOrganizer();

	@Test
	public void nestedPagesLieInNestedFolders() throws IOException {
		Logpage root = Logpage.createRoot();
		// Takes index 0, so the next child gets index 1.
		root.createChildPage("first");
		Logpage child = root.createChildPage("a/b c");
		Logpage grandchild = child.createChildPage("d");
		File dir = organizer.getLoggingDir();

		assertEquals(new File(dir, "root(0).log.html"), organizer.getLogfileByPage(root));
		// The slash and the space in "a/b c" become underscores, and the index 1 completes the
		// folder and file name.
		assertEquals(new File(dir, "a_b_c(1)/a_b_c(1).log.html"), organizer.getLogfileByPage(child));
		assertEquals(new File(dir, "a_b_c(1)/d(0)/d(0).log.html"), organizer.getLogfileByPage(grandchild));
		Assert.assertDir(new File(dir, "a_b_c(1)"), "d(0)");
	}

	@Test
	public void illegalCharactersBecomeUnderscores() {
		// Every listed character becomes an underscore, while the dot is kept.
		assertEquals("a_b_c_d_e_f_g_h_i_j_k_l_m.n", LogFilesOrganizer.sanitizeFilename("a:b\\c/d*e?f|g<h>i\"j'k l\tm.n"));
	}

	@Test
	public void createFilesLeavesAnEmptyLoggingDir() throws IOException {
		File dir = organizer.getLoggingDir();
		// A leftover subfolder shows that createFiles also removes earlier content.
		new File(dir, "old").mkdir();
		organizer.createFiles();
		assertArrayEquals(new String[0], dir.list());
	}

}
