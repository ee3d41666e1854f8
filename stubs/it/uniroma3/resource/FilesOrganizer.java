/*
 * Stub: a small replacement for the maker's utility library (not served by any registry),
 * holding only the members that hlog calls.
 */
package it.uniroma3.resource;

import java.io.File;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;

/**
 * Organizes the files of a program under one base directory, which exists once the organizer
 * is made.
 */
public class FilesOrganizer {

	private final File baseDir;

	/**
	 * @param dirname base directory, relative to the working directory
	 */
	public FilesOrganizer(String dirname) {
		this(dirname, false, false);
	}

	/**
	 * @param dirname base directory
	 * @param deleteOnExit removes the base directory and all it holds when the JVM exits
	 * @param useTmpDir resolves dirname against the system temporary directory
	 */
	public FilesOrganizer(String dirname, boolean deleteOnExit, boolean useTmpDir) {
		// An absolute dirname stays as it is, also with useTmpDir.
		this.baseDir = useTmpDir ? Paths.get(System.getProperty("java.io.tmpdir")).resolve(dirname).toFile()
								 : new File(dirname);
		this.baseDir.mkdirs();
		if (deleteOnExit)
			Runtime.getRuntime().addShutdownHook(new Thread(() -> FileUtils.deleteQuietly(baseDir)));
	}

	public File getBaseDir() {
		return baseDir;
	}

	public File getFileInBaseDir(String name) {
		return new File(baseDir, name);
	}

	public File newFile(File dir, String name) {
		return new File(dir, name);
	}

}
