/*
 * Scans m.xml only for the level's dark attribute and the set element's text, then getInfo packs
 * both into a MapInfo. Call read first; otherwise getInfo returns the defaults 0 and false.
 */
package persistence.sectors;

import xml.IAttributesWrapper;
import xml.IXMLReader;

public class MapInfoParser extends AbstractMapParser {

	private int tileset = 0;
	private boolean dark = false;
	
	public MapInfoParser(IXMLReader reader) {
		super(reader);
	}

	public void endElement(String uri, String localName, String name) {
		super.endElement(uri, localName, name);

		if (name.equalsIgnoreCase("set")) {
			String content = builder.toString();
			// Only the first character after trimming counts: set text "31 42" gives tileset 3.
			tileset = Integer.valueOf(content.trim().substring(0, 1));
		}
		// The builder is cleared after every element, so text from earlier elements never runs
		// into the set content.
		builder.setLength(0);
	}

	public MapInfo getInfo() {
		return new MapInfo(tileset, dark);
	}

	public void startElement(String namespaceURI, String localName, String name, IAttributesWrapper atts) {
		if (name.equalsIgnoreCase("level")) {
			String darkValue = atts.getValue("dark");
			if (darkValue != null)
				dark = Boolean.valueOf(darkValue);
		}
	}

	@Override
	public void startDocument() {
		super.startDocument();
	}

}
