package xml.java;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import xml.IXMLWriter;
import xml.IXMLWriterWrapper;

public class JavaXMLWriter implements IXMLWriter {

	/**
	 * Writes the document built by w to path + file, with rootName as the root element. The
	 * parameters follow MapSerializer, the only caller, rather than the names in IXMLWriter.
	 */
	@Override
	public void write(String file, String rootName, String path, boolean absolute,
			IXMLWriterWrapper w) {
		OutputStream os = null;
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement(rootName);
			doc.appendChild(root);
			// The callback fills the tree before the file is opened, so a failure here leaves any
			// existing file untouched.
			w.createXML(new JavaElementWrapper(root), new JavaDocumentWrapper(doc));

			// write(false) also creates missing parent folders
			FileHandle fh = absolute ? Gdx.files.absolute(path + file) : Gdx.files.local(path + file);
			// false overwrites an existing file rather than appending.
			os = fh.write(false);
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(doc), new StreamResult(os));
		} catch (Exception e) {
			// Every failure is only printed; the caller gets no sign that nothing was written.
			e.printStackTrace();
		} finally {
			try {
				// A failing close is ignored, as the write has already ended by then.
				if (os != null) os.close();
			} catch (IOException e1) {}
		}
	}

}
