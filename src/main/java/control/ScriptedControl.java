/*
 * Fixed button states copied from a ControlSO and held for the script's time; update reports when
 * that time has run out.
 */
package control;

import script.objects.ControlSO;

import utils.Timer;

public class ScriptedControl {
	private boolean finished = false;
	private final Timer timer;
	
	private final boolean left, right, actionA, actionB;
	
	public ScriptedControl(ControlSO so) {
		// A time of zero or less means no timer, and update then never reports finished.
		timer = (so.time <= 0)?null:new Timer(so.time);
		left = so.left;
		right = so.right;
		actionA = so.actionA;
		actionB = so.actionB;
	}
	
	public boolean update(float dTime) {
		if(timer == null) {
			return false; // false = don't finish
		} else {
			// The check runs before the timer advances, so completion is reported on the update
			// after the one that ran the timer out, and it stays true.
			if(timer.isFinished()) finished = true;
			timer.update(dTime);
			return finished;
		}
	}

	public boolean isLeft() {
		return left;
	}

	public boolean isRight() {
		return right;
	}

	public boolean isActionA() {
		return actionA;
	}

	public boolean isActionB() {
		return actionB;
	}
}
