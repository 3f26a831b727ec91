package xml;

public interface IXMLWriterWrapper {
	
	/**
	 * All elements required to write a xml file. 
	 * @param root the root element where other elements should be appended. 
	 * @param doc the document where elements should be created.
	 */
	void createXML(IElementWrapper root, IDocumentWrapper doc);

}
