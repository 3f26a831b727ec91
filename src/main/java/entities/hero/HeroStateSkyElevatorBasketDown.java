/*
 * Rides the hero down one level inside a SkyElevatorBasket. Entering swaps the main fixture to the
 * argument-free getMask(), turns gravity off and orders the basket down. Leaving restores the
 * default Hero mask and gravity, resets the apex and orders the basket to wait. Each update copies
 * the basket's vertical velocity onto the body. Once the basket is at the bottom, update runs an
 * open phase and then a close phase, each on a .8f timer, before returning true. The
 * representation reads the same two timers to pick the grate animation and drawing order.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.physics.box2d.Filter;

import entities.Entity;
import entities.SkyElevatorBasket;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.Box2DUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;
import utils.Timer;

public class HeroStateSkyElevatorBasketDown extends AdvancedWalkerState<Hero> {

	private final HeroRepresentation rep;

	private final Timer openTimer;

	private final Timer closeTimer;

	private final SkyElevatorBasket seb;

	/**
	 * this state puts hero into a {@link SkyElevatorBasket} to move him one level down
	 * 
	 * @param e
	 * @param seb the basket, the hero is put into
	 */
	public HeroStateSkyElevatorBasketDown(final Hero e, final SkyElevatorBasket seb) {
		super(e);
		this.openTimer = new Timer(.8f);
		this.closeTimer = new Timer(.8f);
		this.seb = seb;
		this.rep = new HeroRepresentation();
	}

	@Override
	public void onEnter() {
		super.onEnter();
		final Filter f = new Filter();
		f.categoryBits = Box2DUtils.getCategory(FC.Hero);
		f.maskBits = Box2DUtils.getMask();
		e.main.setFilterData(f);
		getBody().setGravityScale(0);// make sure body is floating above elevator
		this.seb.moveDown();// order elvator to go down
	}

	@Override
	public void onLeave() {
		super.onLeave();
		final Filter f = new Filter();
		f.categoryBits = Box2DUtils.getCategory(FC.Hero);
		f.maskBits = Box2DUtils.getMask(Hero.DEFAULT_FC_MASK);
		e.main.setFilterData(f);
		getBody().setGravityScale(1);
		e.resetApex();
		this.seb.wait_();// order elevator to wait
	}

	@Override
	public boolean update(final float dTime) {
		// follow elevator
		final float velY = this.seb.getVelocityY();
		getBody().setLinearVelocity(0, velY);
		if (this.seb.isAtBottom()) {
			// Order matters: open() runs with openTimer until it finishes, then close() runs with
			// closeTimer. True comes only on an update after closeTimer has finished, so the hero
			// stays one extra call after the grate closes.
			if (this.openTimer.isFinished()) {
				if (this.closeTimer.isFinished())
					return true;
				this.seb.close();
				this.closeTimer.update(dTime);
			} else {
				this.seb.open();
				this.openTimer.update(dTime);
			}
		}
		return false;
	}

	@Override
	public Entity.Representation getRepresentation() {
		return this.rep;
	}

	@Override
	public float getPriority() {
		return 0;
	}

	private class HeroRepresentation extends Entity.Representation {

		private final Animator animator;
		private final Animator grate;

		public HeroRepresentation() {
			this.animator = new Animator();
			this.grate = new Animator();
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

		private void drawHero(final SpriteBatch sb) {
			this.animator.draw(sb, getPPR(getPosition().x, 0), getPP(getPosition().y, 8.6f), !e.getData().facingRight);
		}

		private void drawGate(final SpriteBatch sb) {
			this.grate.draw(sb, getPPR(seb.getPosition().x, -1), getPP(seb.getPosition().y, 3f));
		}

		@Override
		public void draw(final MySpriteBatch sb, final Camera c) {
			super.draw(sb, c);
			// While the grate is still opening it is drawn over the hero. Afterwards the hero is
			// drawn over it, so he appears in front once it is open.
			if (openTimer.isFinished()) {
				drawGate(sb);
				drawHero(sb);
			} else {
				drawHero(sb);
				drawGate(sb);
			}
		}

		@Override
		public void update(final float dTime) {
			super.update(dTime);
			// update animator
			if (Math.abs(e.getVelocity().x) > 0.01f)
				this.animator.set("heroWalk");
			else
				this.animator.set("heroIdle");
			// Before openTimer starts, the grate shows closed. While openTimer runs it shows
			// opening, then closing until closeTimer finishes, then closed again.
			if (openTimer.hasStarted())
				if (openTimer.isFinished()) {
					if (closeTimer.isFinished()) {
						this.grate.set("skyElevatorGrateClosed");
					} else {
						this.grate.set("skyElevatorGrateClosing");
					}
				} else {
					this.grate.set("skyElevatorGrateOpening");
				}
			else {
				this.grate.set("skyElevatorGrateClosed");
			}
			this.animator.update(dTime);
			this.grate.update(dTime);
		}
	}
}
