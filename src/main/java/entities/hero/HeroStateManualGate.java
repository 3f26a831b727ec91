/*
 * Has the hero work a ManualGate. On entry the body is stopped and the gate's position picks the
 * job: a fully up gate is let fall, a fully down gate is pulled up, and a gate in between is left
 * alone. update turns the hero toward the gate's anchor on each call and drives the gate. The
 * representation switches between working and idle hand animations using the gate's own velocity.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;

import entities.Entity;
import entities.ManualGate;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.DynamicVisualArea;
import utils.MySpriteBatch;

/**
 * this state is active, iff hero is working manual gate, going up/down
 */
public class HeroStateManualGate extends AdvancedWalkerState<Hero> {

	private final HeroRepresentation rep;

	private boolean dontDoAnything;

	private boolean pullUp;

	private final ManualGate mg;

	public HeroStateManualGate(final Hero h, final ManualGate mg) {
		super(h);
		this.mg = mg;
		this.rep = new HeroRepresentation();
	}

	@Override
	public void onEnter() {
		super.onEnter();
		getBody().setLinearVelocity(0, 0);
		// Fully up is tested first, so it wins if the gate reports both.
		if (this.mg.isFullyUp()) {
			this.pullUp = false;
		} else if (this.mg.isFullyDown()) {
			this.pullUp = true;
		} else
			this.dontDoAnything = true;
	}

	@Override
	public void onLeave() {
		super.onLeave();
	}

	@Override
	public boolean update(final float dTime) {
		boolean result = true;
		// turn hero correctly
		e.getData().facingRight = this.mg.getAnchorPosition().x > getPosition().x;
		// With nothing to do, update returns true at once, and letting the gate fall also returns
		// true. Pulling up calls moveUp on every call and returns false on each call where actionB
		// is set.
		if (!this.dontDoAnything)
			if (this.pullUp) {
				this.mg.moveUp();
				if (e.actionB)
					result = false;
			} else {
				this.mg.letFall();
			}
		return result;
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
			final Vector2 mgVel = mg.getVelocity();
			// Comparing the squared length avoids a root. The threshold 0.1 means a speed of about
			// 0.32, so a velocity of (0, 0.3) gives 0.09 and shows the idle animation.
			if (mgVel.len2() > 0.1f)
				this.animator.set("heroHandElevatorWork");
			else
				this.animator.set("heroHandElevatorIdle");
			this.animator.update(dTime);
		}
	}
}
