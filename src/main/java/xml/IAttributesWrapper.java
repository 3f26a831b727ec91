package xml;

/**
 * Interface used to wrap the SAX Attributes
 */
public interface IAttributesWrapper {
	
	/**
	 * Returns the attribute value by name, null when the attribute is absent.
	 */
	public String getValue(String s);

}
