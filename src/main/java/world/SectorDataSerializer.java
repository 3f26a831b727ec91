/*
 * Writes a SectorDataContainer as XML to a file.
 */
package world;

import com.badlogic.gdx.files.FileHandle;

import java.io.OutputStream;

import org.simpleframework.xml.Serializer;

import utils.FileUtils;
import utils.IActionResolver;

public class SectorDataSerializer {
	public SectorDataSerializer() {
	}
	
	public void write(IActionResolver ar, SectorDataContainer sdc, FileHandle fh) {
		Serializer s = FileUtils.getSerializer(true);
		// write(false) overwrites the file instead of appending to it. Errors are printed and not
		// rethrown.
		OutputStream os = fh.write(false);
		
		try {
			s.write(sdc, os);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
