/*
 * Writes the given background, wrapped in a BGContainer, as b.xml under path plus the folder name.
 * It replaces any existing file and only prints serializer errors.
 */
package persistence.sectors;

import bg.BG;

import com.badlogic.gdx.Gdx;

import java.io.OutputStream;

import org.simpleframework.xml.Serializer;

import utils.FileUtils;

public class BGSerializer {
	private final String filename;
	private final BG bg;
	
	public BGSerializer(String filename, BG bg) {
		this.filename = filename;
		this.bg = bg;
	}
	
	public void write(String path) {
		Serializer serializer = FileUtils.getSerializer(false);
		// path is joined directly to the folder name, so it needs a trailing separator.
		OutputStream os = Gdx.files.absolute(path + filename + "/b.xml").write(false);

		try {
			serializer.write(new BGContainer(bg), os);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
