/*
 * Reads a savegame from external storage with Simple XML and returns an empty default container
 * when the file is missing, cannot be read, or fails to parse, so SaveManager.load always gets a
 * container.
 */
package persistence.player;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import org.simpleframework.xml.Serializer;

import utils.FileUtils;

public class SavegameParser {

	public SavegameParser() {

	}

	public SavegameContainer read(String fullFilename) {
		Serializer s = FileUtils.getSerializer(true);

		FileHandle fh = Gdx.files.external(fullFilename);

		SavegameContainer container;

		if (!fh.exists()) {
			container = createDefaultSavegame();
		} else {
			try {
				String src = fh.readString();

				try {
					container = s.read(SavegameContainer.class, src);
				} catch (Exception e) {
					e.printStackTrace();
					container = createDefaultSavegame();
				}

			} catch (GdxRuntimeException e) {
				e.printStackTrace();
				container = createDefaultSavegame();
			}
		}

		return container;
	}

	private SavegameContainer createDefaultSavegame() {
		return new SavegameContainer();
	}
}
