/*
 * Has the hero pull a PullSwitch. Entering stops the body, and each update switches gravity off,
 * advances a 1f timer and calls raise on the switch, returning whether the timer has finished. The
 * representation plays the lever-pulling animation at the hero's position. A nested generic
 * callback interface is also declared here.
 */
package entities.hero;

import camera.Camera;

import entities.Entity;
import entities.PullSwitch;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.DynamicVisualArea;
import utils.MySpriteBatch;
import utils.Timer;

/**
 * this state is active, iff hero is standing in front of a switch and pulls the handle
 */
public class HeroStatePullSwitch extends AdvancedWalkerState<Hero> {

	private final HeroRepresentation rep;

	private final Timer finishedTimer = new Timer(1f);

	private final PullSwitch ps;

	public HeroStatePullSwitch(final Hero h, final PullSwitch ps) {
		super(h);
		this.ps = ps;
		this.rep = new HeroRepresentation();
	}

	@Override
	public void onEnter() {
		super.onEnter();
		getBody().setLinearVelocity(0, 0);
	}

	@Override
	public void onLeave() {
		super.onLeave();
	}

	@Override
	public boolean update(final float dTime) {
		// Set on every call, so the body floats for the whole time the timer runs.
		getBody().setGravityScale(0f);
		this.finishedTimer.update(dTime);
		// raise is called on every update, including the one where the timer finishes.
		this.ps.raise();
		return this.finishedTimer.isFinished();
	}

	@Override
	public Entity.Representation getRepresentation() {
		return this.rep;
	}

	@Override
	public float getPriority() {
		return 0f;
	}

	private class HeroRepresentation extends Entity.Representation {

		private final Animator animator;

		public HeroRepresentation() {
			this.animator = new Animator();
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
			this.animator.draw(sb, getPP(getPosition().x, 0), getPP(getPosition().y, 8.6f), !e.getData().facingRight);
		}

		@Override
		public void update(final float dTime) {
			super.update(dTime);
			this.animator.set("heroPullLever");
			this.animator.update(dTime);
		}
	}

	/**
	 * Single-method callback carrying a value of the type parameter IS.
	 */
	public interface OnSwitchCB<IS> {
		public void onSwitch(IS s);
	}
}
