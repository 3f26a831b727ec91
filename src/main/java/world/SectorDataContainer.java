/*
 * Root object of the sector data XML, holding the SectorData list.
 */
package world;

import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.ElementList;

public class SectorDataContainer {
	@ElementList
	List<World.SectorData> sectors = new LinkedList<World.SectorData>();
}
