/*
 * Resolves a file by source kind through libGDX, reads all of it into memory, and streams SAX
 * events from it to the caller's wrapper. A fresh SAX parser is built on each call, with external
 * entity and DTD loading switched off where the parser allows. An anonymous handler forwards each
 * callback, wrapping attributes first. Any failure is printed and swallowed, so callers see only
 * missing or partial events.
 */
package xml.java;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import utils.FileUtils;
import utils.IActionResolver;

import xml.IXMLReader;
import xml.IXMLReaderWrapper;

public class JavaXMLReader implements IXMLReader {
	
	private final IActionResolver ar;

	public JavaXMLReader(IActionResolver ar) {
		this.ar = ar;
	}

	@Override
	public void read(String file, SourceType st, 
			final IXMLReaderWrapper w) {
		InputStream stream = null;
		try {
			FileHandle fh;
			if (st == SourceType.External) {
				// External paths get the action resolver's prefix, so file is relative to that
				// prefix.
				fh = Gdx.files.external(ar.getExternalPrefix()+file);
			} else if (st == SourceType.Absolute) {
				fh = Gdx.files.absolute(file);
			} else { 
				// Internal is also the fallback for a null source kind.
				fh = FileUtils.internal(file);
			}
			
			//Read the whole file into memory and parse it from a byte stream
			stream = new ByteArrayInputStream(fh.readBytes());
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
			disableExternalEntities(factory);
			SAXParser saxParser = factory.newSAXParser();

	        // Parsing is synchronous, so every event reaches the wrapper in document order before
	        // read returns.
	        saxParser.parse(stream, new DefaultHandler() {
	            @Override
	            public void startElement(String namespaceURI, String localName,
	                    String qName, Attributes atts) {
	            	w.startElement(namespaceURI, localName, qName, new JavaAttributesWrapper(atts));
	            }

	            @Override
	            public void endElement(String uri, String localName, String name) {
	            	w.endElement(uri, localName, name);
	            }

	            @Override
	            public void startDocument() {
	            	w.startDocument();
	            }

	            @Override
	            public void characters(char[] ch, int start, int length) {
	            	w.characters(ch, start, length);
	            }
	        });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (stream != null) stream.close();
			} catch (IOException e1) {}
		}
		
	}

	//Features the platform parser does not support are skipped
	private static void disableExternalEntities(SAXParserFactory factory) {
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		for (String feature : features) {
			try {
				// Each feature is set in its own try, so one unsupported name does not stop the
				// others from being applied.
				factory.setFeature(feature, false);
			} catch (Exception e) {}
		}
	}

}
