/*
 * Reads a sector's entity data list from the internal e.xml, using the serializer in its true
 * mode. It sorts the entries by descending persistence priority before returning them. There is no
 * fallback container: a parse failure or a file-read failure returns null.
 */
package persistence.sectors;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import entities.Entity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.simpleframework.xml.Serializer;

import utils.FileUtils;

public class EntityParser {
	public List<Entity.EntityData> read(String filename) {
		List<Entity.EntityData> list = null;
		Serializer serializer = FileUtils.getSerializer(true);
		FileHandle fh = FileUtils.internal("sectors/" + filename + "/e.xml");
		try {
			String src = fh.readString();
			EntityContainer container;
			try {
				container = serializer.read(EntityContainer.class, src);
			} catch(Exception e) {
				e.printStackTrace();
				return list;
			}
			List<Entity.EntityData> entities = container.getList();
			// Sort by persistence priority, highest first
			Collections.sort(entities, new Comparator<Entity.EntityData>() {

				@Override
				public int compare(Entity.EntityData ed1, Entity.EntityData ed2) {
					// Subtraction comparator: with priorities ed1 = 5 and ed2 = 2 it returns 2 - 5
					// = -3, so the priority 5 entry sorts first.
					return ed2.getPersistencePriority() - ed1.getPersistencePriority();
				}
			});
			list = container.getList();
		} catch(GdxRuntimeException e) {
			e.printStackTrace();
		}
		return list;
	}
}
