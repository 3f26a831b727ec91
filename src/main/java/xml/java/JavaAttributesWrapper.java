/*
 * Adapts SAX Attributes to the attribute-lookup interface, passing each name lookup straight to
 * them.
 */
package xml.java;

import org.xml.sax.Attributes;

import xml.IAttributesWrapper;

public class JavaAttributesWrapper implements IAttributesWrapper {
	
	private final Attributes atts;
	
	public JavaAttributesWrapper(Attributes atts) {
		this.atts = atts;
	}

	@Override
	public String getValue(String s) {
		return atts.getValue(s);
	}

}
