/*
 * Stub: a small replacement for the maker's utility library (not served by any registry),
 * holding only the members that hlog calls.
 */
package it.uniroma3.resource;

import java.io.InputStream;

/**
 * Reads resources from the classpath.
 */
public class ResourceUtils {

	/**
	 * Opens a classpath resource; a leading '/' is optional.
	 *
	 * @param name e.g. "/hlog.default.properties" or "hlog.css"
	 * @return a stream on the resource
	 * @throws ResourceException if the classpath holds no such resource
	 */
	public static InputStream getResource(String name) throws ResourceException {
		String path = name.startsWith("/") ? name.substring(1) : name;
		InputStream stream = ResourceUtils.class.getClassLoader().getResourceAsStream(path);
		if (stream == null)
			throw new ResourceException("Resource not found in classpath: " + name);
		return stream;
	}

}
