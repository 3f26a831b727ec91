/*
 * Makes the hero pull a lever aimed at a target entity. On entry the body is stopped. Each update
 * then either fires the OnSwitchCB at once and ends, or holds the hero weightless and facing the
 * target for one run of finishedTimer, firing the callback once after the halfway point. The
 * representation plays the lever-pull animation throughout.
 */
package entities.hero;

import camera.Camera;

import entities.Entity;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.DynamicVisualArea;
import utils.MySpriteBatch;
import utils.Timer;

public class HeroStateSwitch<S extends Entity<?>> extends AdvancedWalkerState<Hero> {
	/**
	 * Length of the delayed switch. The callback fires once percentageFinished passes 0.5.
	 */
	private final Timer finishedTimer = new Timer(1f);
	private boolean switched = false;
	private final boolean instantly;
	private final OnSwitchCB<S> cb;
	private final S target;
	private final HeroRepresentation rep;

	public HeroStateSwitch(boolean instantly, Hero e, S target, OnSwitchCB<S> cb) {
		super(e);
		this.instantly = instantly;
		this.cb = cb;
		this.target = target;
		rep = new HeroRepresentation();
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
	public boolean update(float dTime) {
		boolean over = true;
		// In instant mode the callback runs and update returns true in the same call.
		if (instantly) {
			cb.onSwitch(target);
		} else {
			getBody().setGravityScale(0);
			// Faces the side the target lies on; a target at the same x leaves the hero facing
			// left.
			e.getData().facingRight = target.getPosition().x > getPosition().x;
			finishedTimer.update(dTime);
			if (finishedTimer.percentageFinished() > 0.5f && !switched) {
				cb.onSwitch(target);
				// switched stops the callback from firing again on later frames.
				switched = true;
			}
			if (!finishedTimer.isFinished()) {
				over = false;
			}
		}
		return over;
	}

	@Override
	public Entity.Representation getRepresentation() {
		return rep;
	}

	@Override
	public float getPriority() {
		return 0;
	}

	private class HeroRepresentation extends Entity.Representation {

		private final Animator animator = new Animator();

		public HeroRepresentation() {
			visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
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
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			animator.draw(sb, getPP(getPosition().x, 0), getPP(getPosition().y, 2.0f + 5 + 1.6f), !e.getData().facingRight);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			animator.set("heroPullLever");
			animator.update(dTime);
		}

	}

	/**
	 * Receives the target once the lever has been pulled.
	 */
	public interface OnSwitchCB<IS> {
		void onSwitch(IS item);
	}
	
}
