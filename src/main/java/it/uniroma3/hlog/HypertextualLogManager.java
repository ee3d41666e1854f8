package it.uniroma3.hlog;

import it.uniroma3.hlog.render.RendererManager;
import it.uniroma3.resource.ResourceException;
import it.uniroma3.resource.ResourceUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Properties;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Controls the creation of all loggers in the application.
 * All logging modules in the package require this configuration to work as expected.
 * @see HypertextualLogger
 *
 */
public class HypertextualLogManager extends LogManager {
	
	/**
	 * Manages a stack of {@link Logpage}s:
	 *  <ul>
	 *  <li> calling {@link #push(String)} entails a new page;
	 *  <li> calling {@link #pop()} signals it has been completed and should be displayed. 
	 *  </ul> 
	 */
	public class LogpageStack {
		
		private final Deque<Logpage> lifo = new ArrayDeque<>();
		/**
		 * Set before createRoot runs so a failing creation is not retried; later calls then find
		 * an empty deque.
		 */
		private boolean rootCreated = false;

		public Logpage push(String name) throws LoggingException {
			// The root is created on first use by any stack operation, never in the constructor.
			lazyRootPageInit();
			
			Logpage newSubpage = peek().createChildPage(name);
			lifo.addLast(newSubpage);
			return newSubpage;
		}
		
		/**returns the current {@link Logpage}.
		 *
		 * @return the current logpage (the one which should receive the newest
		 * {@link it.uniroma3.hlog.logrecord.HLogRecord HLogRecord}).
		 */
		public Logpage peek() {
			lazyRootPageInit();
			return lifo.getLast();
		}

		public Logpage pop() { 
			lazyRootPageInit();
		
			// The root is the bottom element and must stay, so callers can always peek a current
			// page.
			if (lifo.size() == 1)
				throw new IllegalStateException("Cannot pop the root logpage");
			
			return lifo.removeLast();
		}
		

		/**
		 * returns the initial {@link Logpage}.
		 *
		 * @return the root Logpage (the first logpage of the current application run).
		 */
		public Logpage getRoot() {
			lazyRootPageInit();
			return lifo.getFirst();
		}
		
		/** Returns the root logpage, failing if it is not the only page on the stack. */
		Logpage rootCheck() {
			lazyRootPageInit();
			if (lifo.size() != 1)
				throw new IllegalStateException("Not on the root logpage");
			// peek on an ArrayDeque returns the first element, which is the root when size is 1.
			return lifo.peek();
		}

		private final void lazyRootPageInit() {
			if (!rootCreated) {
				rootCreated = true;
				try {
					lifo.add(Logpage.createRoot());
				} catch (LoggingException e) {
					throw new IllegalStateException("Cannot create the root logpage", e);
				}
			}
		}		
	}

	private final LogpageStack stack;	
	private final LogFilesOrganizer organizer; 
	/**
	 * Reads configuration for logging: a hlog.properties file in the classpath, if any,
	 * is merged over the hlog.default.properties settings.
	 * Creates its own hypertextual filesystem layout for logging.
	 */
	public HypertextualLogManager() {
		super();
		try {
			// Configuration is read before the stack and organizer exist, so nothing created here
			// depends on them.
			readConfiguration(loggingPropertiesStream(LoggingDefaults.LOGGING_PROJECT_PROPERTIES));
			stack = new LogpageStack();
			organizer =  new LogFilesOrganizer("log");
		} catch (LoggingException | IOException e) {
			// Both checked failures become an unchecked LoggingException so LogManager can
			// instantiate this class reflectively.
			throw new LoggingException("Cannot load hypertextual logging properties...", e);
		}
	}

	/** The JDK reads its primordial configuration here: it gets the same merged hlog properties. */
	@Override
	public void readConfiguration() throws IOException {
		readConfiguration(loggingPropertiesStream(LoggingDefaults.LOGGING_PROJECT_PROPERTIES));
	}
	
    static HypertextualLogger createHypertextualLogger(String name) throws LoggingException {
    	return HypertextualLogManager.getHypertextualLogManager().createDecoratedLogger(name);
    }
    
    public static HypertextualLogManager getHypertextualLogManager() {
    	try {
    		// Works only when the JVM's java.util.logging.manager property names this class;
    		// otherwise the cast fails.
    		return (HypertextualLogManager) LogManager.getLogManager();
    	}
    	catch (ClassCastException cce) {
    		String managerClassname = HypertextualLogManager.class.getCanonicalName();
    		String msg = "Cannot create " + managerClassname + ":\n has java.util.logging.manager property been set to "+ managerClassname + "?"; 
    		throw new LoggingException(msg, cce);
    	}
    }

	private HypertextualLogger createDecoratedLogger(String name) throws LoggingException {
    	if (name == null) {
    		throw new IllegalArgumentException("null HypertextualLogger name");
    	}
    	Logger logger = Logger.getLogger(name);
    	// Records reach HypertextualHandler through parent handlers, so this must stay true for
    	// plain loggers.
    	logger.setUseParentHandlers(true);
    	return new HypertextualLogger(logger);
    }

	private static InputStream loggingPropertiesStream(String name) throws IOException {
		Properties defaultProperties = new Properties();
		try (InputStream stream = ResourceUtils.getResource("/hlog.default.properties")) {
			defaultProperties.load(stream);
		}
		
		Properties loggingProperties = new Properties();
		try (InputStream stream = ResourceUtils.getResource(name)) {
			loggingProperties.load(stream);
		}
		catch (ResourceException re) {}
		
		return toStream(defaultProperties, loggingProperties);
	}

	private static InputStream toStream(Properties defProperties, Properties projProperties)
			throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Both are written into one stream; on reading, a key in the project file comes later and
		// overrides the default.
		defProperties.store(output, null);
		projProperties.store(output, null);
		return new ByteArrayInputStream(output.toByteArray());
	}

	public static String getStringProperty(String name, String defaultValue) {
		LogManager manager = LogManager.getLogManager(); 
		String val = manager.getProperty(name);
		return val == null ? defaultValue : val.trim();
	}
	
	public static <T> T getObjectProperty(String name, T defaultValue) {
		// With no configured value the class name of the default is used, so a fresh instance of
		// the same type is returned rather than defaultValue itself.
		String val = getStringProperty(name, defaultValue.getClass().getCanonicalName());
		try {
			if (val == null)
				return defaultValue;
			
			Class<?> clz = ClassLoader.getSystemClassLoader().loadClass(val);
			@SuppressWarnings("unchecked")
			T obj = (T) clz.newInstance();
			return obj;
		}
		catch (Exception e) {
			return defaultValue;
		}
	}
	
	public static LogpageStack getLogpageStack() {
		return HypertextualLogManager.getHypertextualLogManager().stack;
	}

	public static LogFilesOrganizer getLogfilesOrganizer() {
		return HypertextualLogManager.getHypertextualLogManager().organizer;
	}

	public static File getLoggingDir() {
		return getLogfilesOrganizer().getLoggingDir();
	}
	
	public static String[] getStylesheetNames() {
		String mainStylesheet = getMainStylesheetName();
		String projStylesheet = getProjectStylesheetName();
		
		// A null project stylesheet yields only the main one, e.g. { "hlog.css" }.
		return projStylesheet == null ? new String[] { mainStylesheet } 
									  : new String[] { mainStylesheet, projStylesheet };
	}

	private static String getMainStylesheetName() {
		return getStringProperty("stylesheet", "hlog.css");
	}

	private static String getProjectStylesheetName() {
		return getStringProperty("project-stylesheet", null);
	}

	/** Sets up the java logging environment by loading the passed configuration file.
	 * @param name properties file name */
	public static void loadConfiguration(String name) {
		try {
			LogManager.getLogManager().readConfiguration(loggingPropertiesStream(name));
			getRendererManager().registerCustomRenderers();
		} catch (SecurityException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static RendererManager getRendererManager() {
		return RendererManager.getInstance();
	}

}
