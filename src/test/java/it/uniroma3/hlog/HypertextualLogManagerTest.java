/*
 * Checks how HypertextualLogManager applies its configuration: the defaults in force from the
 * start, a configuration loaded at run time that sets the formatter, renderers and stylesheets,
 * and the different outcomes of a formatter and a renderer that cannot be loaded. After each test
 * the project properties are reloaded, so no test depends on the order the tests run in.
 */
package it.uniroma3.hlog;

import static it.uniroma3.hlog.test.Assert.assertLogContains;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import it.uniroma3.hlog.render.Renderer;
import it.uniroma3.hlog.render.RendererManager;
import it.uniroma3.hlog.test.ConcurrentTestUtils;
import it.uniroma3.hlog.test.Fixtures;

import java.io.File;
import java.io.IOException;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Test;

public class HypertextualLogManagerTest {

	/**
	 * Has no body of its own; its only job is to let the test tell from the class that the
	 * configured formatter was actually created.
	 */
	public static class MarkedFormatter extends LogRecordFormatter {
	}

	/**
	 * Registered for Number, so an Integer is rendered through it: the register walks the
	 * hierarchy Integer, Number and finds this renderer, turning 7 into <B>7</B>.
	 */
	public static class BoldNumberRenderer implements Renderer<Number> {
		public Class<Number> getRenderedClass() {
			return Number.class;
		}

		public String render(Number number) {
			return "<B>" + number + "</B>";
		}
	}

	static final HypertextualLogger log = HypertextualLogger.getLogger();

	/**
	 * Fails unless the root logger has exactly one handler, so the configuration must replace the
	 * handlers rather than add to them.
	 */
	private static Handler rootHandler() {
		Handler[] handlers = Logger.getLogger("").getHandlers();
		assertEquals(1, handlers.length);
		return handlers[0];
	}

	/**
	 * Reloads the project properties, because the tests below swap formatter, renderers and
	 * handlers globally.
	 */
	@After
	public void restoreConfiguration() {
		HypertextualLogManager.loadConfiguration(LoggingDefaults.LOGGING_PROJECT_PROPERTIES);
	}

	@Test
	public void theDefaultsMergedWithHlogPropertiesTakeEffectFromTheStart() {
		log.info("configured at start");
		assertTrue(rootHandler() instanceof HypertextualHandler);
		assertEquals("ALL", LogManager.getLogManager().getProperty(".level"));
		Logpage root = HypertextualLogManager.getLogpageStack().getRoot();
		assertEquals(new File(HypertextualLogManager.getLoggingDir(), "testroot(0).log.html"), root.getFile());
		assertLogContains(root, "<LINK rel=\"stylesheet\" type=\"text/css\" href=\"./hlog.css\"/>");
		assertLogContains(root, "INFO: configured at start");
		assertTrue(new File(HypertextualLogManager.getLoggingDir(), "hlog.css").isFile());
	}

	@Test
	public void loadConfigurationSetsFormatterRenderersAndStylesheets() {
		HypertextualLogManager.loadConfiguration(ConcurrentTestUtils.TESTLOG);
		log.trace(7);
		assertTrue(rootHandler().getFormatter() instanceof MarkedFormatter);
		assertLogContains("[FINEST] <B>7</B>");
		assertTrue(new File(HypertextualLogManager.getLoggingDir(), "project.css").isFile());
	}

	@Test
	public void aMissingFormatterFallsBackWhileAMissingRendererFailsLoudly() throws IOException {
		// Names a formatter and a renderer class that do not exist, to compare how each kind of
		// failure is handled.
		LogManager.getLogManager().readConfiguration(Fixtures.makePropertiesStream(
				"handlers", HypertextualHandler.class.getName(),
				HypertextualHandler.class.getName() + ".formatter", "no.such.Formatter",
				"renderers", "no.such.Renderer"));
		log.info("reconfigured");
		// The formatter falls back to LogRecordFormatter, while registering the renderers throws a
		// LoggingException.
		assertEquals(LogRecordFormatter.class, rootHandler().getFormatter().getClass());
		assertThrows(LoggingException.class, () -> RendererManager.getInstance().registerCustomRenderers());
	}

}
