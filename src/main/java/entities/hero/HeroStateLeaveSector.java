/*
 * Makes the hero leave the current sector through an ISectorLeaver, whose leave type and direction
 * steer both the physics and the drawing. Entering the state gives the main fixture the Hero
 * category with the mask from the argument-free getMask(). With the Instantly type, update hands
 * the leaver to the sector-change callback straight away. With any other type, update runs a 1f
 * timer, pushes the body sideways and calls the callback once the timer has finished. update never
 * returns true, and the representation plays the run animation facing the leave direction.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Filter;

import entities.Entity;
import entities.advancedWalker.AdvancedWalker;
import entities.advancedWalker.AdvancedWalkerState;
import entities.spawn.ISectorLeaver;

import utils.Animator;
import utils.Box2DUtils;
import utils.Direction4;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;
import utils.Timer;

/**
 * this state lets hero leave the current sector
 */
public class HeroStateLeaveSector extends AdvancedWalkerState<Hero> {

	private final Timer changeSectorTimer;

	private final ISectorLeaver through;

	private final HeroRepresentation rep;

	private final Hero.IChangeSectorCB changeSectorCB;

	/**
	 * This turns off all collisions of the hero
	 */
	public HeroStateLeaveSector(final Hero h, final Hero.IChangeSectorCB changeSectorCB, final ISectorLeaver e) {
		super(h);
		this.changeSectorTimer = new Timer(1.f);
		this.through = e;
		this.changeSectorCB = changeSectorCB;
		this.rep = new HeroRepresentation(h);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		final Filter f = new Filter();
		f.categoryBits = Box2DUtils.getCategory(FC.Hero);
		f.maskBits = Box2DUtils.getMask();
		e.main.setFilterData(f);
	}

	@Override
	public boolean update(final float dTime) {
		if (this.through.getLeaveType() == ISectorLeaver.LeaveType.Instantly) {
			// With the Instantly type this callback runs on every update while the state stays
			// active, and gravity is switched off.
			this.changeSectorCB.change(this.through);
			getBody().setGravityScale(0);
		} else {
			this.changeSectorTimer.update(dTime);
			// Once the timer has finished, this call repeats on each later update.
			if (this.changeSectorTimer.isFinished())
				this.changeSectorCB.change(this.through);
			final Vector2 v = getBody().getLinearVelocity();
			// Only Direction4.Right gives +4; every other direction, Up and Down included, gives
			// -4. The vertical speed is forced to zero on each update.
			final boolean facingRight = this.through.getLeaveDirection() == Direction4.Right;
			v.x = facingRight ? 4 : -4;
			getBody().setLinearVelocity(v.x, 0);
		}
		return false;
	}

	@Override
	public Entity.Representation getRepresentation() {
		return this.rep;
	}

	@Override
	public float getPriority() {
		return 90;
	}

	public boolean requiresHeroOnGround() {
		return this.through.requiresHeroOnGround();
	}

	private class HeroRepresentation extends Entity.Representation {

		private final Animator animator;

		public HeroRepresentation(final AdvancedWalker<?> aw) {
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
			final boolean facingRight = through.getLeaveDirection() == Direction4.Right;
			this.animator.draw(sb, getPP(getPosition().x, 0), getPP(getPosition().y, 8.6f), !facingRight);
		}

		@Override
		public void update(final float dTime) {
			super.update(dTime);
			this.animator.set("heroRun");
			this.animator.update(dTime);
		}
	}
}
