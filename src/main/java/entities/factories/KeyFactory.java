/*
 * Builds a key, marked collected when the save manager reports that sid and key type, then queues
 * it.
 */
package entities.factories;

import entities.EntityManager;
import entities.Key;

import persistence.player.SaveManager;

import servicelocator.SL;

public class KeyFactory {

	public Key create(Key.KeyData d) {
		boolean alreadyCollected = SaveManager.isKeyCollected(d.sid, d.type);
		Key e = new Key(d, alreadyCollected);
		SL.get(EntityManager.class).addDeferred(e);
		return e;
	}
}
