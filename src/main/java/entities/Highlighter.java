/*
 * Tracks which actors are near an object and fades a highlight value in over 0.25 s while any are
 * near, and out again when none are. The value keeps changing while highlighting is disabled, but
 * isHighlighted reports true only when both the global and the per-instance flags are set.
 */
package entities;

import static java.lang.Math.max;
import static java.lang.Math.min;

import java.util.ArrayList;
import java.util.List;

public class Highlighter {
	public static boolean globalEnabled = true;
	private List<IActor> actors;
	private float actorNearRatio;
	private boolean enabled;

	public Highlighter() {
		this.actors = new ArrayList<IActor>();
		this.actorNearRatio = 0;
		this.enabled = true;
	}

	/**
	 * Duplicates are ignored, so each actor is counted at most once.
	 */
	public void addActorNear(IActor actor) {
		if (!actors.contains(actor))
			actors.add(actor);
	}

	public void removeActorNear(IActor actor) {
		if (actors.contains(actor))
			actors.remove(actor);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void update(float dTime) {
		int s = actors.size();
		for (int i = 0; i < s; i++) {
			IActor actor = actors.get(i);
			// Dead actors are dropped; i and s step back so the element that moved into this slot
			// is not skipped.
			if (actor.isDead()) {
				actors.remove(actor);
				i--;
				s--;
			}
		}

		if (!actors.isEmpty()) {
			actorNearRatio += 4 * dTime;
			actorNearRatio = min(1, actorNearRatio);
		} else {
			actorNearRatio -= 4 * dTime;
			actorNearRatio = max(0, actorNearRatio);
		}
	}

	public boolean isHighlighted() {
		return (actorNearRatio > 0) && globalEnabled && enabled;
	}

	public float getHighlightPercentage() {
		return actorNearRatio;
	}

}
