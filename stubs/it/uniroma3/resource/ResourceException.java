/*
 * Stub: a small replacement for the maker's utility library (not served by any registry),
 * holding only the members that hlog calls.
 */
package it.uniroma3.resource;

/**
 * Signals a missing resource.
 */
public class ResourceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ResourceException(String message) {
		super(message);
	}

}
