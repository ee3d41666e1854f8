package it.uniroma3.hlog.test;

import it.uniroma3.hlog.LogFilesOrganizer;
import it.uniroma3.util.FixtureUtils;

import java.io.File;
import java.io.IOException;

public class TestFilesOrganizer extends LogFilesOrganizer {

	public TestFilesOrganizer() {
		// Log files go under the fixture temporary directory; the two boolean flags are passed to
		// LogFilesOrganizer as they stand.
		super(FixtureUtils.getTmpDirectory().toString(),true,true);
	}

	/**
	 * Use this method to generate files in the log directory
	 */
	public File newFile(String pathname) throws IOException {
		// The path is resolved relative to the organizer's base directory.
		return super.getFileInBaseDir(pathname);
	}

}
