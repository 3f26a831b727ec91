/*
 * Builds a pull switch that starts switched when the save manager records its sid as switched,
 * then queues it with the entity manager.
 */
package entities.factories;

import entities.EntityManager;
import entities.PullSwitch;

import persistence.player.SaveManager;

import servicelocator.SL;

public class PullSwitchFactory {

	public PullSwitch create(PullSwitch.PullSwitchData d) {
		boolean alreadySwitched = SaveManager.isPullSwitchSwitched(d.sid);
		PullSwitch e = new PullSwitch(d, alreadySwitched);
		SL.get(EntityManager.class).addDeferred(e);
		return e;
	}
}
