package persistence.sectors;

import map.Map;

import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.IXMLWriter;
import xml.IXMLWriterWrapper;

public class MapSerializer implements IXMLWriterWrapper {

	private final String folderName;
	private final Map map;
	private final IXMLWriter writer;

	public MapSerializer(String folderName, Map map, IXMLWriter writer) {
		this.folderName = folderName;
		this.map = map;
		this.writer = writer;
	}

	/**
	 * Serializes this map into a file in the given directory. When the boolean
	 * absolute is true, the path is treated as an absolute path, otherwise relative.
	 * 
	 * @param path
	 * @param absolute
	 */
	public void write(final String path, final boolean absolute) {
		// The file goes under folderName as m.xml with level as the root element; path is absolute
		// or relative by the flag.
		writer.write(folderName + "/m.xml", "level", path, absolute, this);
	}

	/**
	 * Called back by the writer with the created root so the map writes its own contents.
	 */
	public void createXML(IElementWrapper root, IDocumentWrapper doc) {
		map.serialize(doc, root);
	}

}
