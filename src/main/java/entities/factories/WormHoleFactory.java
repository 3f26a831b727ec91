/*
 * Builds worm holes that each receive the one WormFactory given at construction, and queues every
 * hole with the entity manager.
 */
package entities.factories;

import entities.EntityManager;
import entities.WormHole;

import servicelocator.SL;

public class WormHoleFactory {

	private final WormFactory wf;

	public WormHoleFactory(WormFactory wf) {
		this.wf = wf;
	}

	public WormHole create(WormHole.WormHoleData d) {
		WormHole e = new WormHole(d, wf);
		SL.get(EntityManager.class).addDeferred(e);
		return e;
	}
}
