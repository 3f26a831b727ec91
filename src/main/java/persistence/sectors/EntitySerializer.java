/*
 * Writes the entity data list, wrapped in an EntityContainer, to e.xml under path plus the folder
 * name. It uses the serializer's true mode, the same mode EntityParser reads with, replaces the
 * file and only prints errors.
 */
package persistence.sectors;

import com.badlogic.gdx.Gdx;

import entities.Entity;

import java.io.OutputStream;
import java.util.List;

import org.simpleframework.xml.Serializer;

import utils.FileUtils;

public class EntitySerializer {
	private final String filename;
	private final List<Entity.EntityData> entities;
	
	public EntitySerializer(String filename, List<Entity.EntityData> entities) {
		this.filename = filename;
		this.entities = entities;
	}
	
	public void write(String path) {
		Serializer serializer = FileUtils.getSerializer(true);
		OutputStream os = Gdx.files.absolute(path + filename + "/e.xml").write(false);

		try {
			serializer.write(new EntityContainer(entities), os);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
