/*
 * Stub: a small replacement for the maker's utility library (not served by any registry),
 * holding only the members that hlog calls.
 */
package it.uniroma3.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/**
 * Helpers for test fixtures.
 */
public class FixtureUtils {

	/**
	 * @return a fresh directory under the system temporary directory
	 */
	public static File getTmpDirectory() {
		try {
			return Files.createTempDirectory("fixtures").toFile();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

}
