package it.uniroma3.hlog;

/**
 * Utility method for extracting from Thread.currentThread().getStackTrace()
 * informations about the stack frame that originated a log message
 */
public final class StackTraceUtils {

	/** Number of stack frames to ignore when retrieving calling method */
	private static final int FRAMES_IGNORED = 1;

	/**
	 * Returns the caller of the method that called this one, because FRAMES_IGNORED skips one
	 * extra frame.
	 */
	public static String getCallingMethodName() {
		try {
			StackTraceElement callingElement = getCallingStackTraceElement(FRAMES_IGNORED);
			return callingElement.getMethodName();
		} catch (IllegalArgumentException e) {
			throw new IllegalStateException("Cannot identify calling method name", e);
		}
	}

	public static String getCallingClassName() {
		try {
			StackTraceElement callingElement = getCallingStackTraceElement(FRAMES_IGNORED);
			return callingElement.getClassName();
		} catch (IllegalArgumentException e) {
			throw new IllegalStateException("Cannot identify calling class name", e);
		}
	}

	/**
	 * Retrieves the stack trace element of the calling method with regard of the
	 * caller of this method
	 * 
	 * @return
	 */
	public static StackTraceElement getCallingStackTraceElement() {
		try {
			return getCallingStackTraceElement(FRAMES_IGNORED);
		} catch (IllegalArgumentException e) {
			throw new IllegalStateException("Cannot identify calling class name", e);
		}
	}

	/**
	 * Retrieves the stack trace element of the calling method with regard of the
	 * caller of this method
	 * @return t elem to pop from this.
	 * @throws IllegalArgumentException if there are less than 4 + callsToIgnore elements in the stack trace
	 */
	private static StackTraceElement getCallingStackTraceElement(int callsToIgnore) {
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		// This exception is not caught by the public methods, so it propagates to their callers.
		if (stackTrace.length == 0) {
			throw new UnsupportedOperationException(
					"This VM doesn't provide info by Thread.getStackTrace()");
		} else if (stackTrace.length < 4 + callsToIgnore) {
			throw new IllegalArgumentException(
					"Cannot identify stack trace element when ignoring " + callsToIgnore
							+ " stack frames");
		}
		// [0] is java.lang.Thread.getStackTrace
		// [1] is this method
		// [2] is the public retriever method of this class
		// [3] and beyond: callers, skipping callsToIgnore frames
		return stackTrace[3 + callsToIgnore];
	}
}
