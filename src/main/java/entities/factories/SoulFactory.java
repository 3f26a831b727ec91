/*
 * Builds a Soul and queues it with the EntityManager for deferred adding before returning it.
 */
package entities.factories;

import entities.EntityManager;
import entities.Soul;
import entities.hero.Hero;

import servicelocator.SL;

public class SoulFactory {

	public Soul create(Soul.SoulData d, Hero hero, Soul.ISoulTarget source, Soul.ISoulTarget target) {
		Soul e = new Soul(d, hero, source, target);
		SL.get(EntityManager.class).addDeferred(e);
		return e;
	}
}
