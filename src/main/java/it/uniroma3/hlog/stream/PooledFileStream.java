package it.uniroma3.hlog.stream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An {@link OutputStream} over a file which temporary closes and re-opens the internal stream such
 * that the total number of opened streams is limited not to overtake the resources of the operating
 * system.
 * <p>
 * This stream should be used whenever possibly, and the {@link StreamPoolManager} class should
 * be configured to the hosting operating system maximum number of allowed open files.
 * 
 * <p>
 * The only official way to close this stream is to invoke method {@link #close()} on it, and
 * doing so might result in the impossibility of invoking this stream anymore.
 * 
 * @see StreamPoolManager
 */
public class PooledFileStream extends OutputStream {

	private static final int    BUFFER_SIZE = 2048;
	private static final StreamPoolManager manager = StreamPoolManager.getInstance();

	private OutputStream delegateStream;

	private File fileAssociatedWithThisStream;

	private FileDescriptor fd;

	public PooledFileStream(File file) throws IOException {
		fileAssociatedWithThisStream = file;
		// The first open truncates the file; only later reopens append, so a reopen never loses
		// what was written before a temporary closure.
		delegateStream               = createDelegateStream(false);
		// Registering may temporarily close the least recent stream, to keep the open count within
		// the manager's maximum.
		manager.addManagedStream(this);
	}

	private OutputStream createDelegateStream(boolean append) throws IOException {
		FileOutputStream fos = new FileOutputStream(fileAssociatedWithThisStream, append);
		// The descriptor is kept so that flush() can sync to disk; it is replaced on every reopen,
		// so it always belongs to the current delegate.
		fd = fos.getFD();
		return new BufferedOutputStream(fos, BUFFER_SIZE);
	}

	@Override
	public void write(int b) throws IOException {
		checkThatDelegateIsOpened();
		delegateStream.write(b);
	}

	@Override
	public void write(byte[] b) throws IOException {
		checkThatDelegateIsOpened();
		delegateStream.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		checkThatDelegateIsOpened();
		delegateStream.write(b, off, len);
		// This write flushes at once, so a later temporary closure or reopen has no pending buffer
		// for this call.
		delegateStream.flush();
	}

	@Override
	public void flush() throws IOException {
		checkThatDelegateIsOpened();
		delegateStream.flush();
		// sync() forces the bytes to the device, past the operating system cache, which makes
		// every flush() cost a disk sync.
		fd.sync();
	}

	/**
	 * Flushes and closes this {@link PooledFileStream}'s delegate stream.
	 * <p>
	 * However, differently from other implementations of a {@link OutputStream},
	 * you may invoke later calls like: {@link #write(int)}, {@link #flush()} and
	 * so on, the stream will get automatically reopened by resorting to {@link StreamPoolManager}.
	 */
	@Override
	public void close() throws IOException {
		// A stream that is already temporarily closed has nothing buffered, so only the manager is
		// told.
		if (!isTemporaryClosed()) {
			checkThatDelegateIsOpened();
			delegateStream.flush();
			delegateStream.close();
		}
		// After close the delegate is null, so a later write goes through
		// checkThatDelegateIsOpened and reopens in append mode, as the javadoc states.
		delegateStream = null;
		manager.notifyStreamDefinitevelyClosed(this); 
	}

	OutputStream reopenDelegate() throws IOException {
		return createDelegateStream(true);
	}

	void temporaryClosure() throws IOException {
		// Only an open stream may be temporarily closed; a second call throws
		// IllegalStateException.
		if (isTemporaryClosed())
			throw new IllegalStateException("Stream " + getClass().getName() + " shouldn't be already closed!");
		delegateStream.flush();
		delegateStream.close();
		// Reset to null
		delegateStream = null;
		manager.notifyStreamTemporaryClosed(this);
	}

	private void checkThatDelegateIsOpened() throws IOException {
		if (isTemporaryClosed()) {
			// The manager is notified before reopening, so it can make room by closing another
			// stream first.
			manager.notifyStreamAboutToBeReOpened(this);
			delegateStream = reopenDelegate();
		}
	}

	/**
	 * @return true if this pooled stream is temporary closed (i.e. its delegate is closed),
	 *        false otherwise
	 */
	public final boolean isTemporaryClosed() {
		return delegateStream == null;
	}

	private String streamStatus() {
		return delegateStream != null ? "Open" : "Temporary closed";
	}

	@Override
	public String toString() {
		return getClass().getName() + " " + streamStatus() + " over " + fileAssociatedWithThisStream;
	}

}
