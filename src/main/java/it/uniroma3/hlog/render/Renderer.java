package it.uniroma3.hlog.render;

/**
 * Renders the objects of a class, and of its subtypes, into HTML. Implementations listed in the
 * <code>renderers</code> configuration property need a public no-argument constructor.
 *
 * @see RendererManager#registerCustomRenderers()
 */
public interface Renderer<T> {

	/**
	 * The registry key: a later renderer for the same class replaces this one.
	 */
	Class<T> getRenderedClass();

	String render(T object);

}
