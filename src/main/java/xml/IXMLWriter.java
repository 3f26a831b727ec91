package xml;

/**
 * Interface used to write XML files
 */
public interface IXMLWriter {

	/**
	 * Writes the file built by the wrapper under folder, name and extension.
	 */
	void write(String folder, String name, String extension, boolean compress, 
			IXMLWriterWrapper w);

}
