package it.uniroma3.hlog.render;

/**
 * An object that renders itself into HTML.
 *
 * @see RendererRegister#render(Object)
 */
public interface Renderable {

	/**
	 * Returned as is, with no escaping, by RendererRegister.render.
	 */
	String toHTMLstring();

}
