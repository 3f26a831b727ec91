package persistence.player;

import com.badlogic.gdx.Gdx;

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

		// write(false) truncates the file. If serialization throws, the stream is left unclosed
		// and the file may be partly written.
		OutputStream os = Gdx.files.external(path + filename).write(false);
		try {
			s.write(sc, os);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
