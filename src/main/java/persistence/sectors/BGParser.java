/*
 * Loads a sector's background from the internal b.xml with the XML serializer. It falls back to a
 * BGContainer around a new BGGreen when the file cannot be read or parsed.
 */
package persistence.sectors;

import bg.BGGreen;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import org.simpleframework.xml.Serializer;

import utils.FileUtils;

public class BGParser {
	public BGContainer read(String sectorDir) {
		BGContainer container;
		Serializer serializer = FileUtils.getSerializer(false);
		FileHandle fh = FileUtils.internal("sectors/" + sectorDir + "/b.xml");
		try {
			String src = fh.readString();
			try {
				container = serializer.read(BGContainer.class, src);
			} catch(Exception e) {
				e.printStackTrace();
				container = new BGContainer(new BGGreen());
			}
		} catch(GdxRuntimeException e) {
			e.printStackTrace();
			container = new BGContainer(new BGGreen());
		}
		return container;
	}
}
