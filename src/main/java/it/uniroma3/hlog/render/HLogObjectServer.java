package it.uniroma3.hlog.render;

import it.uniroma3.hlog.LoggingDefaults;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves on localhost the pages of the objects registered in its {@link ObjectCache}, each
 * rendered when asked, at {@link #lazyObjectUrl(Object)}.
 */
public class HLogObjectServer {

	/** The objects served, by identity hash. */
	public class ObjectCache {

		/**
		 * Concurrent because the server's dispatcher thread reads while loggers register.
		 */
		private final Map<String, Object> objects = new ConcurrentHashMap<>();

		public void register(Object object) {
			// Identity hash codes can collide, so a later object may replace an earlier one under
			// the same id. Objects stay registered for the server's life.
			objects.put(id(object), object);
		}

	}

	private final String context;
	private final ObjectCache cache = new ObjectCache();
	private HttpServer server;

	/** @param context the path under which objects are served, e.g. "hlog" */
	public HLogObjectServer(String context) {
		this.context = context;
	}

	public ObjectCache getObjectCache() {
		return cache;
	}

	public void start() throws IOException {
		// Binds to loopback only, on the fixed HLOG_PORT; fails with an IOException if the port is
		// taken. Backlog 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("localhost", LoggingDefaults.HLOG_PORT), 0);
		server.createContext("/" + context, this::serve);
		// The dispatcher thread takes the daemon status of the thread that starts the server, so a
		// server started from a daemon thread does not keep the program from ending.
		Thread starter = new Thread(server::start, "HLog Object Server starter");
		starter.setDaemon(true);
		starter.start();
		try {
			// Waits so that the server is running before start returns.
			starter.join();
		} catch (InterruptedException e) {
			throw new InterruptedIOException("HLog Object Server start interrupted");
		}
	}

	public void stop() {
		if (server != null)
			server.stop(0);
	}

	/** Answers the page of the object named by the last segment of the path, or 404. */
	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		// E.g. /hlog/12345 gives the id 12345.
		Object object = cache.objects.get(path.substring(path.lastIndexOf('/') + 1));
		if (object == null) {
			// -1 means the response has no body.
			exchange.sendResponseHeaders(404, -1);
		} else {
			byte[] page = renderObjectPage(object).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			// The length is in bytes, not characters, since UTF-8 can take several bytes per
			// character.
			exchange.sendResponseHeaders(200, page.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(page);
			}
		}
		exchange.close();
	}

	/**
	 * Distinct objects that are equal still get distinct ids, unless their identity hashes
	 * collide.
	 */
	private static String id(Object object) {
		return Integer.toString(System.identityHashCode(object));
	}

	public static String lazyObjectUrl(Object object) {
		// Built from the configured constants, not this server's context, so it reaches only a
		// server built with HLOG_CONTEXT.
		return "http://localhost:" + LoggingDefaults.HLOG_PORT + "/" + LoggingDefaults.HLOG_CONTEXT + "/" + id(object);
	}

	/** A whole HTML page whose body renders the object. */
	public static String renderObjectPage(Object object) {
		return LoggingDefaults.PAGE_HEADER + "<BODY>" + RendererRegister.render(object) + "</BODY>"
				+ LoggingDefaults.PAGE_FOOTER;
	}

}
