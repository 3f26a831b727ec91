/*
 * Receives SAX-style parse events: document start, element start and end, and character runs.
 */
package xml;

public interface IXMLReaderWrapper {

	void startElement(String uri, String localName, String qName,
			IAttributesWrapper atts);

	void endElement(String uri, String localName, String qName);

	void startDocument();

	void characters(char[] ch, int start, int length);

}
