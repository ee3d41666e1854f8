/*
 * Checks that the stream pool keeps at most two files open at once. Four streams are written while
 * the cap is two, so the earliest stream is put into a temporary closed state. After a second
 * round of writes and a full close, each file must hold both of its lines, which shows that a
 * reopened stream appends instead of overwriting.
 */
package it.uniroma3.hlog.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PooledFileStreamTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void streamsBeyondTheMaximumAreClosedAndReopenedKeepingAllTheirContent() throws IOException {
		StreamPoolManager manager = StreamPoolManager.getInstance();
		// A cap of zero is rejected before the real cap of two is set.
		assertThrows(IllegalArgumentException.class, () -> manager.setMaxNumberOfOpenFilesAllowed(0));
		manager.setMaxNumberOfOpenFilesAllowed(2);

		PooledFileStream[] streams = new PooledFileStream[4];
		for (int i = 0; i < streams.length; i++) {
			streams[i] = new PooledFileStream(new File(folder.getRoot(), i + ".txt"));
			streams[i].write(("first " + i + "\n").getBytes());
		}
		// With four streams and a cap of two, the first stream is temporarily closed and the last
		// one stays open.
		assertTrue(streams[0].isTemporaryClosed());
		assertFalse(streams[3].isTemporaryClosed());
		// Temporarily closing a stream that is already temporarily closed throws.
		assertThrows(IllegalStateException.class, streams[0]::temporaryClosure);

		for (int i = 0; i < streams.length; i++)
			streams[i].write(("second " + i + "\n").getBytes());
		streams[0].close();
		// The files are read only after every stream has been closed.
		StreamPoolManager.closeAll();

		// For i = 0 the expected text is "first 0\nsecond 0\n".
		for (int i = 0; i < streams.length; i++)
			assertEquals("first " + i + "\nsecond " + i + "\n",
					FileUtils.readFileToString(new File(folder.getRoot(), i + ".txt"), StandardCharsets.UTF_8));
	}

}
