/*
 * Immutable tileset number and dark flag; the annotated constructor parameters let the XML
 * serializer build instances.
 */
package persistence.sectors;

import org.simpleframework.xml.Attribute;

public class MapInfo {
	@Attribute public final int tileset;
	@Attribute public final boolean dark;
	
	public MapInfo(@Attribute(name="tileset")int tileset, @Attribute(name="dark")boolean dark) {
		this.tileset = tileset;
		this.dark = dark;
	}
}
