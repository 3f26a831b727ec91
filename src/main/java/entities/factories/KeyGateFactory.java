/*
 * Builds a key gate that starts opened when the save manager records its sid as opened, then
 * queues it with the entity manager.
 */
package entities.factories;

import entities.EntityManager;
import entities.KeyGate;

import persistence.player.SaveManager;

import servicelocator.SL;

public class KeyGateFactory {

	public KeyGate create(KeyGate.KeyGateData d) {
		boolean alreadOpened = SaveManager.isKeyGateOpened(d.sid);
		KeyGate e = new KeyGate(d, alreadOpened);
		SL.get(EntityManager.class).addDeferred(e);
		return e;
	}
}
