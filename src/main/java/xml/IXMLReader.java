/*
 * Reads a file, located by one of three source kinds, into a callback wrapper.
 */
package xml;

public interface IXMLReader {
	
	public static enum SourceType {
		Absolute,
		External,
		Internal;
	}
	
	public void read (String file, SourceType st, IXMLReaderWrapper wrapper);

}
