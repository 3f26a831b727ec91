/*
 * Builds a sign, marked collected when the save manager records its index (not a sid) as
 * collected, queues it and adds it as a spawnpoint.
 */
package entities.factories;

import entities.EntityManager;
import entities.Sign;
import entities.spawn.SpawnpointManager;

import persistence.player.SaveManager;

import servicelocator.SL;

public class SignFactory {

	public Sign create(Sign.SignData d) {
		boolean alreadyCollected = SaveManager.isSignCollected(d.index);
		Sign e = new Sign(d, alreadyCollected);
		SL.get(EntityManager.class).addDeferred(e);
		SL.get(SpawnpointManager.class).addSpawnpoint(e);
		return e;
	}
}
