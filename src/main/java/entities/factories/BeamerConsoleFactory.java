/*
 * Builds a beamer console that starts on when the save manager records its sid as beamer-enabled,
 * then queues it with the entity manager.
 */
package entities.factories;

import entities.BeamerConsole;
import entities.EntityManager;

import persistence.player.SaveManager;

import servicelocator.SL;

public class BeamerConsoleFactory {

	public BeamerConsole create(BeamerConsole.BeamerConsoleData d) {
		boolean alreadyOn = SaveManager.isBeamerEnabled(d.sid);
		BeamerConsole e = new BeamerConsole(d, alreadyOn);
		SL.get(EntityManager.class).addDeferred(e);
		return e;
	}
}
