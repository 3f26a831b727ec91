/*
 * Drives SAX-style callbacks over a sector's m.xml. read chooses the file and passes this object
 * to the reader, which calls startDocument and then startElement, characters and endElement. Text
 * collects in builder, which startDocument creates and which subclasses read and clear in
 * endElement.
 */
package persistence.sectors;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import debug.DSM;

import xml.IAttributesWrapper;
import xml.IXMLReader;
import xml.IXMLReaderWrapper;

abstract class AbstractMapParser implements IXMLReaderWrapper {

	private final IXMLReader reader;
	protected StringBuilder builder; 

	public AbstractMapParser(IXMLReader reader) {
		this.reader = reader;		
	}
	
	public void characters(char[] ch, int start, int length) {
		builder.append(ch, start, length);
	}
	
	public void endElement(String uri, String localName, String name) {
		
	}

	
	public void read(String filename) {
		try {
			// Only a desktop build with external loading switched on reads from the absolute
			// sector folder; every other case uses the packaged "sectors/" path.
			if (Gdx.app.getType() == Application.ApplicationType.Desktop && DSM.isLoadExternalFile()) {
				reader.read(DSM.getAbsoluteSectorPath() + filename + "/m.xml", IXMLReader.SourceType.Absolute, this);
			} else {
				reader.read("sectors/" + filename + "/m.xml", IXMLReader.SourceType.Internal, this);
			}
			
		} catch (Exception e) {
			// Any failure, checked or unchecked, is rethrown as a RuntimeException that keeps the
			// message and cause.
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	public void startDocument() {
		builder = new StringBuilder();
	}

	public void startElement(String namespaceURI, String localName, String name, IAttributesWrapper atts) {
		
	}

}
