package xml;

/**
 * Interface used to wrap W3C Document 
 */
public interface IDocumentWrapper {

	/**
	 * Creates an element owned by this document; append it to attach it.
	 */
	IElementWrapper createElement(String e);

}
