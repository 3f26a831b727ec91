/*
 * Builds a riddle, solved when the save manager says so for its sid, queues it and passes every
 * candidate from its createRCs to the rail manager.
 */
package entities.factories;

import entities.EntityManager;
import entities.Riddle;

import java.util.List;

import persistence.player.SaveManager;

import rail.RailManager;

import servicelocator.SL;

public class RiddleFactory {

	public Riddle create(Riddle.RiddleData d) {
		boolean alreadySolved = SaveManager.isRiddleSolved(d.sid);
		Riddle e = new Riddle(d, alreadySolved);
		SL.get(EntityManager.class).addDeferred(e);
		// Candidates are added here without checking whether the rail manager is hardened.
		List<RailManager.RailCandidate> candidates = e.createRCs();
		for (RailManager.RailCandidate candidate : candidates) {
			SL.get(RailManager.class).addCandidate(candidate);
		}
		return e;
	}
}
