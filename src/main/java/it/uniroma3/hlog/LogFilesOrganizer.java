package it.uniroma3.hlog;

import it.uniroma3.resource.FilesOrganizer;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

/**
 * Logging utilities.
 * <p>
 * Managing of logging files/dirs
 *
 *
 */

public class LogFilesOrganizer  extends FilesOrganizer {

	/**
	 * Colon, slashes, wildcard, pipe, angle brackets, NUL, both quotes and any whitespace are
	 * replaced. Example: "a b/c" becomes "a_b_c".
	 */
	static final String ILLEGAL_FILENAME_CHARACTERS_REGEXP = "[:\\\\/*?|<>\0\"'\\s]";

	public LogFilesOrganizer(String logdirname, boolean deleteOnExit,
			boolean useTmpDir) {
		super(logdirname, deleteOnExit, useTmpDir);
	}

	public LogFilesOrganizer(String logdirname) {
		super(logdirname);
	}

	/**
	 * Logging directory. Files within this directory can be deleted on system
	 * exit.
	 *
	 * @return
	 */
	public File getLoggingDir() {
		return super.getBaseDir();
	}

	public void createFiles() throws IOException {
		FileUtils.forceMkdir(getLoggingDir());
		// Deletes whatever the directory already holds, including earlier logs.
		FileUtils.cleanDirectory(getLoggingDir());
	}

	/**
	 * Get the logging file associated with a 'logPage'. The directory
	 * containing the file is created if it does not exist yet.
	 *
	 * @param page
	 * @return
	 * @throws IOException
	 */
	public File getLogfileByPage(Logpage page) throws IOException {
		File logfile = newFile(getLogdirByPage(page), getLogpageFilename(page));
		createDirectoryContainingLogFile(logfile);
		return logfile;
	}

	private File getLogdirByPage(Logpage page) throws IOException {

		File dir = null;

		// Recursive. Example: root "main" index 0 gives <logdir>/main(0).log.html, and its child
		// "step 1" index 2 gives <logdir>/step_1(2)/step_1(2).log.html.
		if (page.isRootPage()) {
			dir = getLoggingDir();
		} else {
			File pardir = getLogdirByPage(page.getParent());
			dir = newFile(pardir, getLogpageDirname(page));
		}
		return dir;
	}

	private static void createDirectoryContainingLogFile(File logfile) {
		File containingDirectory = logfile.getParentFile();
		if (!containingDirectory.exists()) {
			// mkdir creates only the last level, not missing ancestors.
			containingDirectory.mkdir();
		}
	}



	private String getLogpageFilename(Logpage page) {
		return getLogpageBasename(page) + ".log.html";
	}

	private String getLogpageDirname(Logpage page) {
		return getLogpageBasename(page);
	}

	private String getLogpageBasename(Logpage page) {
		// The child index keeps same-named siblings apart.
		return sanitizeFilename(page.getName()) + "(" + page.getChildIndex()
				+ ")";
	}

	final static Pattern illegalFilenameCharsPattern = Pattern
			.compile(ILLEGAL_FILENAME_CHARACTERS_REGEXP);

	public static String sanitizeFilename(String filename) {
		return illegalFilenameCharsPattern.matcher(filename).replaceAll("_");
	}



}
