/*
 * Reads the sector data XML file into a SectorDataContainer, using the Simple XML serializer from
 * FileUtils.
 */
package world;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import org.simpleframework.xml.Serializer;

import utils.FileUtils;
import utils.IActionResolver;

public class SectorDataParser {

	public SectorDataParser() {
	}
	
	public SectorDataContainer read(IActionResolver ar, FileHandle fh) {
		SectorDataContainer container;
		
		Serializer s = FileUtils.getSerializer(true);
		// A missing file throws. A read or parse failure prints its stack trace and returns null,
		// which World.generate replaces with an empty container.
		if (!fh.exists()) {
			throw new RuntimeException("SectorData file not found");
		}
		
		try {
			String src = fh.readString();
			try {
				container = s.read(SectorDataContainer.class, src);
			} catch (Exception e) {
				e.printStackTrace();
				container = null;
			}
		} catch (GdxRuntimeException e) {
			// if the file cannot be read, simply return null
			e.printStackTrace();
			container = null;
		}
		
		return container;
	}

}
