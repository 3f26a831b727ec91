/*
 * Runs the hero through a short timed exit from a Beamer. Entering the state pauses the light from
 * Darkness, and update then steps an enum machine through Waiting, OpeningDoor, Leaving and
 * ClosingDoor, moving at most one step per call. The waiting timer is built with 1f and the
 * leaving timer with .5f. The light is unpaused and the beamer opened during OpeningDoor, and
 * ClosingDoor closes the beamer and is the only path where update returns true. The inner
 * representation draws the idle animation at the hero's position.
 */
package entities.hero;

import camera.Camera;

import darkness.Darkness;

import entities.Beamer;
import entities.Entity;
import entities.advancedWalker.AdvancedWalker;
import entities.advancedWalker.AdvancedWalkerState;

import servicelocator.SL;

import utils.Animator;
import utils.DynamicVisualArea;
import utils.MySpriteBatch;
import utils.Timer;

public class HeroStateLeaveBeamer extends AdvancedWalkerState<Hero> {

	private State s;

	private final HeroRepresentation rep;

	private final Timer waitingTimer;

	private final Timer leavingTimer;

	private final Beamer b;

	public HeroStateLeaveBeamer(final Hero h, final Beamer b) {
		super(h);
		this.s = State.Waiting;
		this.waitingTimer = new Timer(1f);
		this.leavingTimer = new Timer(.5f);
		this.rep = new HeroRepresentation(h);
		this.b = b;
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// make sure, there's no light while leaving beamer
		final Darkness d = SL.get(Darkness.class);
		// pause instantly
		d.pauseLight(0);
	}

	@Override
	public boolean update(final float dTime) {
		switch (s) {
		case Waiting:
			this.waitingTimer.update(dTime);
			if (this.waitingTimer.isFinished())
				s = State.OpeningDoor;
			break;
		// OpeningDoor lasts exactly one call and advances no timer, so the leaving timer first
		// counts on the following update.
		case OpeningDoor:
			final Darkness d = SL.get(Darkness.class);
			// unpause instantly
			d.unpauseLight(0);
			b.open();
			s = State.Leaving;
			break;
		case Leaving:
			this.leavingTimer.update(dTime);
			if (this.leavingTimer.isFinished())
				s = State.ClosingDoor;
			break;
		case ClosingDoor:
			b.close(false);
			return true;
		default:
			break;
		}
		return false;
	}

	@Override
	public Entity.Representation getRepresentation() {
		return this.rep;
	}

	@Override
	public float getPriority() {
		return 91;
	}

	private enum State {
		Waiting, OpeningDoor, Leaving, ClosingDoor
	}

	private class HeroRepresentation extends Entity.Representation {

		private final Animator animator;

		public HeroRepresentation(final AdvancedWalker<?> aw) {
			this.animator = new Animator();
			// The callback reads the position on every query, so the visual area follows the hero
			// as he moves.
			this.visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
				@Override
				public float getY() {
					return getPosition().y;
				}
				@Override
				public float getX() {
					return getPosition().x;
				}
			}, 0.98f, 1.8f);
		}

		@Override
		public void draw(final MySpriteBatch sb, final Camera c) {
			super.draw(sb, c);
			// The last argument is true when the hero faces left.
			this.animator.draw(sb, getPP(getPosition().x, 0), getPP(getPosition().y, 8.6f), !e.getData().facingRight);
		}

		@Override
		public void update(final float dTime) {
			super.update(dTime);
			this.animator.set("heroIdle");
			this.animator.update(dTime);
		}
	}
}
