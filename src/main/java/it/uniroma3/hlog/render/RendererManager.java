package it.uniroma3.hlog.render;

import it.uniroma3.hlog.HypertextualLogManager;
import it.uniroma3.hlog.LoggingDefaults;
import it.uniroma3.hlog.LoggingException;

/**
 * Registers into {@link RendererRegister} the renderers named by the configuration.
 */
public class RendererManager {

	private static final RendererManager instance = new RendererManager();

	public static RendererManager getInstance() {
		return instance;
	}

	/**
	 * Registers the {@link Renderer} classes that the <code>renderers</code> property lists,
	 * separated by commas or spaces.
	 *
	 * @throws LoggingException if a listed class cannot be loaded or is no renderer
	 */
	public void registerCustomRenderers() {
		String classnames = HypertextualLogManager.getStringProperty("renderers", LoggingDefaults.RENDERERS);
		// Splits on runs of commas and whitespace. A leading separator or an empty property yields
		// an empty name, skipped below.
		for (String classname : classnames.split("[,\\s]+")) {
			if (classname.isEmpty())
				continue;
			try {
				// The system class loader is used, so renderer classes must be on the application
				// class path.
				Class<?> clz = ClassLoader.getSystemClassLoader().loadClass(classname);
				// Needs a public no-argument constructor; a class that is no Renderer fails the
				// cast. Names before a failing one stay registered.
				RendererRegister.register((Renderer<?>) clz.getDeclaredConstructor().newInstance());
			} catch (ReflectiveOperationException | ClassCastException e) {
				throw new LoggingException("Cannot register renderer " + classname, e);
			}
		}
	}

}
