package persistence.sectors;

import entities.Entity;

import java.util.List;

import org.simpleframework.xml.ElementList;

/**
 * XML shape of a sector's e.xml.
 */
public class EntityContainer {
	/**
	 * The list is required, so reading a file without it fails.
	 */
	@ElementList(name = "entities")
	private final List<Entity.EntityData> entities;

	/**
	 * The given list is kept as it is, not copied.
	 */
	public EntityContainer(@ElementList(name = "entities") List<Entity.EntityData> entities) {
		this.entities = entities;
	}

	/**
	 * The list itself, not a copy.
	 */
	public List<Entity.EntityData> getList() {
		return entities;
	}
}
