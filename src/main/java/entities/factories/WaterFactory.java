/*
 * Builds water bound to the map passed at construction and queues each one with the entity
 * manager.
 */
package entities.factories;

import entities.EntityManager;
import entities.fluids.Water;

import map.Map;

import servicelocator.SL;

public class WaterFactory {

	private Map map;

	public WaterFactory(Map map) {
		this.map = map;
	}

	public Water create(Water.WaterData d) {
		Water e = new Water(d, map);
		SL.get(EntityManager.class).addDeferred(e);
		return e;
	}
}
