/*
 * Creates the files for a new one-by-one sector at the given cell. They hold a map built from the
 * sector data, no entities, no camera data and a BGGreen background, all written under the
 * sector's folder name through one SectorSerializer.
 */
package world;

import bg.BGGreen;

import java.util.LinkedList;

import map.Map;

import persistence.sectors.BGSerializer;
import persistence.sectors.CameraSerializer;
import persistence.sectors.EntitySerializer;
import persistence.sectors.MapSerializer;
import persistence.sectors.SectorSerializer;

import utils.IActionResolver;

public class WorldUtils {
	public static void createEmptySector(int x, int y, IActionResolver ar) {
		World.SectorData sd = new World.SectorData(x, y, 1, 1);

		Map map = new Map(sd);
		MapSerializer ms = new MapSerializer(sd.getFoldername(), map,
				ar.createXMLWriter());

		EntitySerializer es = new EntitySerializer(sd.getFoldername(), new LinkedList<>());
		CameraSerializer cs = new CameraSerializer(sd.getFoldername(), new LinkedList<>(), new LinkedList<>());
		BGSerializer bs = new BGSerializer(sd.getFoldername(), new BGGreen());
		SectorSerializer ls = new SectorSerializer(es, ms, cs, bs);
		// Nothing here adds the sector to World's sector list or cell table, so World.generate has
		// to run again before the sector can be looked up.
		ls.serialize();
	}
}
