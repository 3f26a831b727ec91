/*
 * Builds a diamond, marked collected when the save manager says so for its sid, queues it with the
 * entity manager and adds it as a spawnpoint.
 */
package entities.factories;

import entities.Diamond;
import entities.EntityManager;
import entities.spawn.SpawnpointManager;

import persistence.player.SaveManager;

import servicelocator.SL;

public class DiamondFactory {

	public Diamond create(Diamond.DiamondData d) {
		boolean alreadyCollected = SaveManager.isDiamondCollected(d.sid);
		Diamond e = new Diamond(d, alreadyCollected);
		SL.get(EntityManager.class).addDeferred(e);
		SL.get(SpawnpointManager.class).addSpawnpoint(e);
		return e;
	}

}
