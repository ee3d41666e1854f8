package it.uniroma3.hlog;

import it.uniroma3.hlog.stream.PooledFileStream;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

/**
 *
 * Logpage models an html document which content is made of all logged messages
 * on a path of a particular execution.
 * 
 */
public class Logpage {
	// Class fields
	private static final int FLUSH_INTERVAL = 32;
	// Object fields
	private String name;
	private final Logpage parent;
	private final int index; // index of this inside parent list of kids
	private int lastGeneratedKidIndex;
	private final long startMillis = System.currentTimeMillis();
	private long endMillis = -1;
	private File file;
	private PooledFileStream stream;
	private PageFormatter formatter;
	/** stores the amount of log messages published */
	private int msgCounter; // tailored to trigger eventual bidirectional flush

	/**
	 * Instantiates the RootPage
	 */
	static Logpage createRoot() {
		return new Logpage(LoggingDefaults.ROOT_PAGENAME_PATTERN, 0, null);
	}

	/**
	 * @param name
	 * @param index
	 * @param parent
	 *            can be null only for root
	 */
	private Logpage(String name, int index, Logpage parent) {
		this.name = name;
		this.parent = parent;
		this.index = index;
		this.lastGeneratedKidIndex = -1;
		this.file = null;
		this.stream = null;
		// Only the root reads a formatter from configuration; every descendant shares the root's
		// instance.
		this.formatter = configure(parent);
		msgCounter = 0;
	}

	private PageFormatter configure(Logpage parent) {
		if (parent == null) {
			// we read configuration property
			String cname = getClass().getName();
			return HypertextualLogManager.getObjectProperty(cname + ".formatter",
					new PageFormatter());
		} else {
			return parent.getPageFormatter();
		}
	}

	private PageFormatter getPageFormatter() {
		return formatter;
	}

	/**
	 * Set name that is appended to progressive count to build unique
	 * identifier.
	 * 
	 * @param name
	 */
	void setName(String name) {
		this.name = name;
	}

	public File getFile() throws LoggingException {
		if (file != null) {
			return file;
		}
		try {
			// ask Organizer to provide with a logfile resource
			file = HypertextualLogManager.getLogfilesOrganizer().getLogfileByPage(this);
			return file;
		} catch (IOException ioe) {
			throw new LoggingException(ioe);
		}
	}

	/**
	 * Build a relative path that points to root directory "." from this logpage
	 * perspective: one ".." for each ascendant page.
	 * 
	 * @return
	 */
	public File getRootRelativePath() {
		// One ".." per ancestor: root gives ".", a child of root "./..", a grandchild "./../..".
		File result = new File(".");
		for (Logpage current = this.getParent(); current != null; current = current
				.getParent()) {
			result = new File(result, "..");
		}
		return result;
	}

	public File getParentRelativePath() {
		// Not for the root, whose parent is null. Result runs from this page's directory to the
		// parent's file.
		Path parentPath = getParent().getFile().toPath();
		Path childPath = this.getFile().getParentFile().toPath();
		return childPath.relativize(parentPath).toFile();
	}

	/**
	 * Open a new PooledStream on this page
	 * 
	 * @return
	 * @throws IOException
	 *             if stream cannot be created
	 */
	synchronized PooledFileStream getNewLogstream() throws IOException {
		if (this.stream != null) {
			throw new IllegalStateException("A Pooled Stream was already instantiated");
		} else {
			stream = new PooledFileStream(getFile());
		}
		// publish header
		publish(LoggingDefaults.PAGE_HEADER);
		publish(formatter.getPageHeader(this));
		if (isRootPage()) {
			publish(formatter.getRootPageHeader(this));
		}
		return stream;
	}

	/**
	 * Open a stream if not present, else return the same stream
	 * 
	 * @return
	 * @throws IOException
	 */
	synchronized PooledFileStream getLogstream() throws IOException {
		if (this.stream == null) {
			return getNewLogstream();
		}
		return stream;
	}

	/**
	 * Tells if this is the RootPage, i.e. the single most ascendant page of this
	 * log execution
	 * 
	 * @return
	 */
	public boolean isRootPage() {
		return parent == null;
	}

	/**
	 * Create a subpage from this
	 * 
	 * @param name
	 * @return
	 */
	public synchronized Logpage createChildPage(String name) throws LoggingException {
		// Pre-increment from -1 gives the first child index 0; the lock keeps sibling indices
		// unique.
		int kidIndex = ++this.lastGeneratedKidIndex;
		return new Logpage(name, kidIndex, this);
	}

	public String getName() {
		return this.name;
	}

	public int getChildIndex() {
		return this.index;
	}

	/**
	 * Retrieves the identifier of this page, that is a concatenation of
	 * page name and progressive kid number
	 * 
	 * @return
	 */
	public String getUnqualifiedIdentifier() {
		return getName() + "_" + getChildIndex();
	}

	/**
	 * Retrieves the identifier of all the path to this page, obtained by
	 * concatenating kids names from the RootPage
	 * 
	 * @return
	 */
	public String getIdentifier() {
		if (this.isRootPage()) {
			return getUnqualifiedIdentifier();
		} else {
			// For example "root_0/parse_2" with a "/" separator.
			return parent.getIdentifier() + File.separator + getUnqualifiedIdentifier();
		}
	}

	public Logpage getParent() {
		return parent;
	}

	/**
	 * Tells when page was closed,
	 * 
	 * @return milliseconds since January 1, 1970, or a negative value (–1)
	 */
	public long getEndMillis() {
		return endMillis;
	}

	public long getStartMillis() {
		return startMillis;
	}

	/**
	 * Retrieves the lifetime of this page
	 * 
	 * @return endMillis - startMillis
	 */
	public long getLifeTime() {
		// Negative while the page is open, since endMillis stays -1 until close.
		return endMillis - startMillis;
	}

	public void publish(String msg) throws IOException {
		flushIfNecessary();
		getLogstream().write(msg.getBytes());
	}

	/**
	 * Flush this and all ascendant logpages, so that log entries in different
	 * pages do not appear in different order than they really happened.
	 */
	public synchronized void flush() throws IOException {
		// Holds this page's lock while taking each ancestor's in turn, child first.
		if (stream != null) {
			stream.flush();
		}
		if (getParent() != null) {
			getParent().flush();
		}
	}

	private void flushIfNecessary() throws IOException {
		if (needFlush()) {
			flush();
		}
	}

	private boolean needFlush() {
		// Post-increment means messages 0, 32, 64, ... trigger a flush, so the first publish on a
		// page always flushes.
		return msgCounter++ % FLUSH_INTERVAL == 0;
	}

	/**
	 * Tells if the stream was not instantiated yet: a closed page keeps its stream, which a late
	 * record reopens in append mode
	 * 
	 * @return true if the stream was not instantiated yet
	 */
	public synchronized boolean isClosed() {
		return stream == null;
	}

	public synchronized void close() throws IOException {
		// -1 marks an open page, so a repeated close returns at once; it is set even with no
		// stream, giving a defined lifetime.
		if (this.endMillis == -1) {
			this.endMillis = System.currentTimeMillis();
		} else {
			return;
		}
		// A page that never published has no stream, so nothing is written.
		if (!isClosed()) {
			// endMillis is already set, so the footer reports the real lifetime; the closing tag
			// must come last.
			try {
				if (isRootPage()) {
					publish(formatter.getRootPageFooter(this));
				}
				publish(formatter.getPageFooter(this));
				publish(LoggingDefaults.PAGE_FOOTER);
			} finally {
				stream.close();
			}
		}
	}

	public String toString() {
		return getIdentifier();
	}

	@Override
	protected void finalize() throws Throwable {
		// Harmless on a page already closed, because close is idempotent.
		this.close();
		super.finalize();
	}

}
