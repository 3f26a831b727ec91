/*
 * Moves the hero through a Pipe with gravity off and a collision mask limited to FC.Neutral.
 * Leaving the state restores gravity and the default Hero mask, resets the apex and sets the
 * density to 120. Each update leaves any rail cart, raises the speed and lets the pipe move the
 * body, returning whatever goWithTheFlow reports. The hero is drawn in the front pass.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.physics.box2d.Filter;

import entities.Entity;
import entities.Pipe;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.Box2DUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;

/**
 * this state is active, iff hero is moving through a pipe
 */
public class HeroStatePipe extends AdvancedWalkerState<Hero> {

	private static final float MAX_SPEED = 18f;

	private final HeroRepresentation rep;

	/**
	 * Starts at 4 and grows by 8 per second, so it reaches the 18 cap after about 1.75 seconds.
	 */
	private float speed;

	private final Pipe p;

	public HeroStatePipe(final Hero h, final Pipe p) {
		super(h);
		this.speed = 4f;
		this.p = p;
		this.rep = new HeroRepresentation();
	}

	@Override
	public void onEnter() {
		super.onEnter();
		getBody().setGravityScale(0);
		getBody().setLinearVelocity(0, 0);
		final Filter f = new Filter();
		f.categoryBits = Box2DUtils.getCategory(FC.Hero);
		f.maskBits = Box2DUtils.getMask(FC.Neutral);
		e.main.setFilterData(f);
	}

	@Override
	public void onLeave() {
		super.onLeave();
		getBody().setGravityScale(1f);
		e.resetApex();
		final Filter f = new Filter();
		f.categoryBits = Box2DUtils.getCategory(FC.Hero);
		f.maskBits = Box2DUtils.getMask(Hero.DEFAULT_FC_MASK);
		e.main.setFilterData(f);
		e.main.setDensity(120f);
	}

	@Override
	public boolean update(final float dTime) {
		if (e.right)
			e.getData().facingRight = true;
		// Left is checked after right, so holding both turns the hero left.
		if (e.left)
			e.getData().facingRight = false;
		if (getRailCart().isAttached())
			getRailCart().leaveRail();
		// The cap is checked before adding, so it can be overshot by one step: 17.9 plus 8 × 0.1
		// gives 18.7, after which growth stops.
		if (this.speed < MAX_SPEED)
			this.speed += 8f * dTime;
		return this.p.goWithTheFlow(getBody(), this.speed, dTime);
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
		public void drawFront(final MySpriteBatch sb, final Camera c) {
			super.drawFront(sb, c);
			this.animator.draw(sb, getPP(getPosition().x, 0), getPP(getPosition().y, 7.6f), !e.getData().facingRight);
		}

		@Override
		public void update(final float dTime) {
			super.update(dTime);
			this.animator.set("heroInPipe");
			this.animator.update(dTime);
		}
	}
}
