/*
 * Builds a sky elevator basket bound to the map given at construction, queues it with the entity
 * manager and registers it with the spawnpoint manager.
 */
package entities.factories;

import entities.EntityManager;
import entities.SkyElevatorBasket;
import entities.spawn.SpawnpointManager;

import map.Map;

import servicelocator.SL;

public class SkyElevatorBasketFactory {

	private final Map map;

	public SkyElevatorBasketFactory(Map map) {
		this.map = map;
	}

	public SkyElevatorBasket create(SkyElevatorBasket.SkyElevatorBasketData d) {
		SkyElevatorBasket e = new SkyElevatorBasket(d, map);
		SL.get(EntityManager.class).addDeferred(e);
		SL.get(SpawnpointManager.class).addSpawnpoint(e);
		return e;
	}
}
