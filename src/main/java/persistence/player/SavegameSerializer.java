package persistence.player;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.OutputStream;

import org.simpleframework.xml.Serializer;

import utils.FileUtils;

public class SavegameSerializer {
	private final String filename;
	private final SavegameContainer sc;

	public SavegameSerializer(String filename, SavegameContainer sc) {
		this.filename = filename;
		this.sc = sc;
	}

	public void write(String path) {
		Serializer s = FileUtils.getSerializer(true);

		// The savegame is written to a temporary file first and only replaces the existing
		// file once serialization has completed.
		FileHandle target = Gdx.files.external(path + filename);
		FileHandle tmp = Gdx.files.external(path + filename + ".tmp");
		OutputStream os = tmp.write(false);
		try {
			s.write(sc, os);
			os.close();
			tmp.moveTo(target);
		} catch (Exception e) {
			StreamUtils.closeQuietly(os);
			tmp.delete();
			e.printStackTrace();
		}
	}
}
