package it.uniroma3.hlog.test;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

public class ConcurrentTestUtils {

	public static final String TESTLOG = "/testlog.properties";

	public static void parallelExecution(Runnable[] runnables) throws Exception {

		Thread[] tasks = new Thread[runnables.length];

		for (int i=0; i<tasks.length; i++)
			tasks[i] = new Thread(runnables[i]);

		// All threads are created before any starts, and all are started before any join, so they
		// run in parallel.
		for (int i=0; i<tasks.length; i++)
			tasks[i].start();

		// Returns only when every runnable has finished.
		for (int i=0; i<tasks.length; i++)
			tasks[i].join();

	}

	/**
	 * Tests may use this method to perform operation of a certain callable from a new thread
	 * @param callable
	 * @return the objected produced by the calling the given callable from a new thread
	 * @throws Exception
	 */
	public static <T> T callFromNewThread(final Callable<T> callable) throws Exception {

		final List<T> results = new LinkedList<T>();

		Thread t = new Thread(new Runnable() {

			public void run() {
				try {
					results.add(callable.call());
				} catch (Exception e) {
					e.printStackTrace();
					// On an exception the trace is printed and null is stored, so get(0) always
					// finds an element and the caller receives null.
					results.add(null);
				}
			}

		},"callFromNewThread's Thread");

		t.start();

		// The join makes the worker's add visible to this thread before the list is read.
		t.join();

		return results.get(0);

	}

}
