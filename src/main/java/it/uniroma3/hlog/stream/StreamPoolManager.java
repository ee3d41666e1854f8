/*
 * Keeps one shared deque of open PooledFileStreams, in the order each was added or reopened, and
 * caps its size. Registering a stream, whether new or reopened, first checks whether one more
 * would pass the limit. If it would, the stream at the head is temporarily closed, and its
 * temporaryClosure calls back to remove it. Streams leave the deque on temporary or final closure.
 */
package it.uniroma3.hlog.stream;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * This class is responsible of maintaining the number of concurrently open
 * {@link PooledFileStream}s below a configurable maximum.
 */
public class StreamPoolManager {

	private static volatile StreamPoolManager instance;

	public static final int DEFAULT_MAX_NUMBER_OF_ALLOWED_OPEN_FILES = 128;

	private final LinkedBlockingDeque<PooledFileStream> openStream;

	private int maxNumberOfAllowedOpenStream;

	/**
	 * Double-checked creation: the volatile field lets the first check skip the lock once the
	 * instance exists.
	 */
	public static StreamPoolManager getInstance() {
		if (instance == null)
			synchronized (Runtime.getRuntime()) {
				if (instance == null)
					instance = new StreamPoolManager();
			}
		return instance;
	}

	/**
	 * Each close removes the stream from the deque while it is being iterated; LinkedBlockingDeque
	 * iterators are weakly consistent, so this does not throw.
	 */
	public static void closeAll() throws IOException {
		for(PooledFileStream stream : getInstance().openStream) {
			stream.flush();
			stream.close();
		}
	}

	private StreamPoolManager() {
		this(DEFAULT_MAX_NUMBER_OF_ALLOWED_OPEN_FILES);
	}

	private StreamPoolManager(int maxNumberOpenStreams) {

		maxNumberOfAllowedOpenStream = maxNumberOpenStreams;
		openStream = new LinkedBlockingDeque<>();

	}

	/**
	 * Lowering the limit closes nothing at once; later registrations close one head stream each.
	 */
	public void setMaxNumberOfOpenFilesAllowed(int max) {

		if (max < 1)
			throw new IllegalArgumentException("You need to open at least one file!");

		maxNumberOfAllowedOpenStream = max;

	}

	/**
	 * Invoked by new {@link PooledFileStream}
	 */
	synchronized void addManagedStream(PooledFileStream pooledFileStream) throws IOException {
		checkNumberOfFilesOpened();
		openStream.add(pooledFileStream);
	}

	private synchronized void checkNumberOfFilesOpened() throws IOException {
		// With a limit of 128 and 128 streams open, 129 > 128, so the head is closed before the
		// new stream is added.
		if (openStream.size()+1 > maxNumberOfAllowedOpenStream)
			closeLeastRecentStream();
	}

	private void closeLeastRecentStream() throws IOException {
		PooledFileStream stream = getLeastRecentStream();
		if(stream != null)
			stream.temporaryClosure();
	}

	public PooledFileStream getLeastRecentStream() {
		return openStream.getFirst();
	}

	void notifyStreamTemporaryClosed(PooledFileStream stream) {
		openStream.remove(stream);
	}

	void notifyStreamDefinitevelyClosed(PooledFileStream stream) {
		openStream.remove(stream);
	}

	void notifyStreamAboutToBeReOpened(PooledFileStream stream) throws IOException {
		addManagedStream(stream);
	}

}
