/*
 * Walks the hero into a sky elevator basket and rides it upward until a sector change fires. On
 * entry the basket opens. While openTimer runs, the hero walks to the basket's x and, once
 * aligned, stops, loses gravity and gets a reduced collision mask. The basket closes when
 * openTimer ends and moves up when closeTimer ends; the hero then copies its vertical velocity.
 * onLeave restores the default mask.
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

public class HeroStateSkyElevatorBasketUp extends AdvancedWalkerState<Hero> {
	private final Timer openTimer = new Timer(0.8f);
	private final Timer closeTimer = new Timer(0.8f);
	/**
	 * Not final because it is set to null after its one call, so the sector change cannot repeat
	 * on later frames.
	 */
	private Hero.IChangeSectorCB changeSectorCB;
	private final SkyElevatorBasket seb;
	private final HeroRepresentation rep;
	
	public HeroStateSkyElevatorBasketUp(Hero h, SkyElevatorBasket seb, Hero.IChangeSectorCB changeSectorCB) {
		super(h);
		this.changeSectorCB = changeSectorCB;
		this.seb = seb;
		rep = new HeroRepresentation();
	}

	@Override
	public void onEnter() {
		super.onEnter();
		seb.open();
	}

	@Override
	public void onLeave() {
		super.onLeave();
		Filter f = new Filter();
		f.categoryBits = Box2DUtils.getCategory(FC.Hero);
		f.maskBits = Box2DUtils.getMask(Hero.DEFAULT_FC_MASK);
		e.main.setFilterData(f);
	}

	@Override
	public boolean update(float dTime) {
		if (!openTimer.isFinished()) {
			openTimer.update(dTime);
			if (openTimer.isFinished()) {
				seb.close();
			}
			// Example: hero at x 3.0 and basket at 5.0 give diff -2.0, so the hero walks right at
			// 4 and faces right; any |diff| under 0.1 counts as arrived.
			float diff = e.getPosition().x - seb.getPosition().x;
			if (Math.abs(diff) < 0.1f) {
				getBody().setLinearVelocity(0, 0);
				Filter f = new Filter();
				f.categoryBits = Box2DUtils.getCategory(FC.Hero);
				// getMask() with no arguments replaces Hero.DEFAULT_FC_MASK until onLeave puts it
				// back; with gravity scale 0 the aligned body no longer falls.
				f.maskBits = Box2DUtils.getMask();
				e.main.setFilterData(f);
				getBody().setGravityScale(0);
			} else if (diff < 0) {
				getBody().setLinearVelocity(4, 0);
				e.getData().facingRight = true;
			} else {
				getBody().setLinearVelocity(-4, 0);
				e.getData().facingRight = false;
			}
		} else if (!closeTimer.isFinished()){
			closeTimer.update(dTime);
			if (closeTimer.isFinished())
				seb.moveUp();
		}
		
		// A separate check rather than an else branch, so the frame in which closeTimer finishes
		// already follows the basket.
		if (closeTimer.isFinished()) {
			float velY = seb.getVelocityY();
			getBody().setLinearVelocity(0, velY);
			// The threshold is relative to the basket top, 5 above it.
			if (e.getPosition().y > seb.getTopY() + 5 && changeSectorCB != null) {
				changeSectorCB.change(seb);
				changeSectorCB = null;
			}
		}
		return false;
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
		private final Animator heroAnimator = new Animator();
		private final Animator grate = new Animator();
		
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
		
		private void drawHero(SpriteBatch sb) {
			heroAnimator.draw(sb, getPPR(getPosition().x, 0), getPP(getPosition().y, 8.6f), !e.getData().facingRight);
		}
		
		private void drawGate(SpriteBatch sb) {
			grate.draw(sb, getPPR(seb.getPosition().x, -1), getPP(seb.getPosition().y, 3));
		}
		
		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			// Before the grate has finished opening, the hero is drawn over it; afterwards the
			// grate is drawn last and covers the hero inside the basket.
			if (openTimer.isFinished()) {
				drawHero(sb);
				drawGate(sb);
			} else {
				drawGate(sb);
				drawHero(sb);
			}
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			if (Math.abs(e.getVelocity().x) > .01f)
				heroAnimator.set("heroWalk");
			else
				heroAnimator.set("heroIdle");
			// The grate follows the timers: closed before openTimer starts, opening while it runs,
			// closing while closeTimer runs, and closed once both finish.
			if (openTimer.hasStarted())
				if (openTimer.isFinished())
					if (closeTimer.isFinished())
						grate.set("skyElevatorGrateClosed");
					else
						grate.set("skyElevatorGrateClosing");
				else
					grate.set("skyElevatorGrateOpening");
			else
				grate.set("skyElevatorGrateClosed");
			heroAnimator.update(dTime);
			grate.update(dTime);
		}
	}
}
