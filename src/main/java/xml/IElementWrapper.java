package xml;

/**
 * Interface used to wrap W3C Element
 */
public interface IElementWrapper {

	/**
	 * The child must come from the same implementation and document.
	 */
	void appendChild(IElementWrapper e);

	void setAttribute(String name, String value);

	void setTextContent(String t);

}
