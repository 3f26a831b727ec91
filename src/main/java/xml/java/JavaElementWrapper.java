/*
 * Adapts a W3C Element, forwarding attribute, text and child changes to the wrapped DOM node.
 */
package xml.java;

import org.w3c.dom.Element;

import xml.IElementWrapper;

/**
 * Wrapper for java W3C Element
 */
public class JavaElementWrapper implements IElementWrapper {
	
	private final Element inner;
	
	public JavaElementWrapper(Element e) {
		this.inner = e;
	}

	@Override
	public void appendChild(IElementWrapper e) {
		// The argument is cast back to this class to reach its DOM node, so any other
		// implementation throws ClassCastException.
		inner.appendChild(((JavaElementWrapper) e).inner);
	}

	@Override
	public void setAttribute(String name, String value) {
		inner.setAttribute(name, value);
	}

	@Override
	public void setTextContent(String t) {
		inner.setTextContent(t);
	}

}
