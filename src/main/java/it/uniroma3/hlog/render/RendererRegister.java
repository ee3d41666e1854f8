package it.uniroma3.hlog.render;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.ClassUtils.Interfaces;

/**
 * Renders objects into HTML through the {@link Renderer}s registered for their types.
 */
public class RendererRegister {

	/**
	 * Keyed by exact class; lookups walk the hierarchy, so a renderer for Number also serves
	 * Integer.
	 */
	private static final Map<Class<?>, Renderer<?>> renderers = new ConcurrentHashMap<>();

	/** Replaces any renderer already registered for the same class. */
	public static void register(Renderer<?> renderer) {
		renderers.put(renderer.getRenderedClass(), renderer);
	}

	/**
	 * A {@link Renderable} renders itself; an object whose class, or nearest supertype, has a
	 * registered renderer goes through it; anything else is {@link String#valueOf(Object)}, so
	 * strings pass through as HTML.
	 */
	public static String render(Object object) {
		if (object instanceof Renderable)
			return ((Renderable) object).toHTMLstring();

		if (object != null)
			for (Class<?> type : ClassUtils.hierarchy(object.getClass(), Interfaces.INCLUDE)) {
				Renderer<?> renderer = renderers.get(type);
				if (renderer != null)
					return render(renderer, object);
			}
		return String.valueOf(object);
	}

	@SuppressWarnings("unchecked")
	private static <T> String render(Renderer<T> renderer, Object object) {
		// The cast holds because the renderer was found under one of the object's own types.
		return renderer.render((T) object);
	}

}
