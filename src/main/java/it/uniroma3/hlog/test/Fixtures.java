/*
 * Builds properties text from alternating key and value arguments, one "key = value" line per
 * pair, and wraps that text as UTF-8 bytes in an input stream.
 */
package it.uniroma3.hlog.test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public final class Fixtures {

	public static String makeProperties(String...strings) {

		StringBuilder s = new StringBuilder();

		// Arguments ("a", "1") give "a = 1" plus the line separator; an odd count throws on the
		// last key.
		for (int i=0; i<strings.length; i+=2) {

			String key   = strings[i];
			String value = strings[i+1];

			s.append(key + " = " + value + System.lineSeparator());

		}

		return s.toString();

	}

	public static InputStream makePropertiesStream(String...strings) {

	    try {
			return new ByteArrayInputStream(makeProperties(strings).getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) { org.junit.Assert.fail(e.getMessage()); }

		return null;

	}

}
