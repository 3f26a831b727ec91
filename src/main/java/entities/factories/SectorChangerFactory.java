/*
 * Builds a sector changer, queues it and adds it as a spawnpoint; its bx, by are the current
 * sector's origin plus its position divided by 63.
 */
package entities.factories;

import entities.EntityManager;
import entities.spawn.SectorChanger;
import entities.spawn.SpawnpointManager;

import map.Map;

import servicelocator.SL;

import world.World;

public class SectorChangerFactory {

	private final Map map;

	public SectorChangerFactory(Map map) {
		this.map = map;
	}

	public SectorChanger create(SectorChanger.SectorChangerData d) {
		World.SectorData sd = map.getSectorData();
		int bx = sd.x, by = sd.y;
		// Truncated by the int cast: with sector (2, 1) and position (130, 20), bx = (int)(2 +
		// 2.06) = 4 and by = (int)(1 + 0.32) = 1.
		bx = (int) (bx + d.position.x / 63.0F);
		by = (int) (by + d.position.y / 63.0F);
		SectorChanger e = new SectorChanger(d, bx, by);
		SL.get(EntityManager.class).addDeferred(e);
		SL.get(SpawnpointManager.class).addSpawnpoint(e);
		return e;
	}
}
