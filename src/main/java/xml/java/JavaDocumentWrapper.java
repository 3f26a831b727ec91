/*
 * Adapts a W3C Document so each element it creates comes back already wrapped, as the element
 * wrapper's appendChild cast requires.
 */
package xml.java;

import org.w3c.dom.Document;

import xml.IDocumentWrapper;
import xml.IElementWrapper;

/**
 * Wrapper for java W3C Document
 */
public class JavaDocumentWrapper implements IDocumentWrapper {
	
	private final Document inner;
	
	public JavaDocumentWrapper(Document d) {
		inner = d;
	}

	@Override
	public IElementWrapper createElement(String e) {	
		return new JavaElementWrapper(inner.createElement(e));
	}

}
