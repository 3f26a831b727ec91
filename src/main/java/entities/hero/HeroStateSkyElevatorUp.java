/*
 * Rides the main sky elevator upward and lets the hero out at the top. onEnter gives the hero a
 * reduced collision mask, removes gravity and starts the elevator upward. Each update copies the
 * elevator's vertical velocity onto the body. At the top, openTimer runs while the elevator is
 * told to open, then closeTimer while it is told to close. onLeave restores the default mask and
 * gravity and sets the elevator waiting.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.physics.box2d.Filter;

import entities.Entity;
import entities.SkyElevatorMain;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.Box2DUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;
import utils.Timer;

public class HeroStateSkyElevatorUp extends AdvancedWalkerState<Hero> {
	private final Timer openTimer = new Timer(0.8f);
	private final Timer closeTimer = new Timer(0.8f);
	private final SkyElevatorMain sem;
	private final HeroRepresentation rep;
	
	public HeroStateSkyElevatorUp(Hero e, SkyElevatorMain sem) {
		super(e);
		this.sem = sem;
		rep = new HeroRepresentation();
	}

	@Override
	public void onEnter() {
		super.onEnter();
		Filter f = new Filter();
		f.categoryBits = Box2DUtils.getCategory(FC.Hero);
		f.maskBits = Box2DUtils.getMask();
		e.main.setFilterData(f);
		getBody().setGravityScale(0);
		sem.moveUp();
	}

	@Override
	public void onLeave() {
		super.onLeave();
		Filter f = new Filter();
		f.categoryBits = Box2DUtils.getCategory(FC.Hero);
		f.maskBits = Box2DUtils.getMask(Hero.DEFAULT_FC_MASK);
		e.main.setFilterData(f);
		getBody().setGravityScale(1);
		e.resetApex();
		sem.wait_();
	}

	@Override
	public boolean update(float dTime) {
		float velY = sem.getVelocityY();
		getBody().setLinearVelocity(0, velY);
		// open() and close() are called on every frame that their timer runs, not just once, and
		// the velocity copy above keeps running at the top as well.
		if (sem.isAtTop()) {
			if (openTimer.isFinished()) {
				if (closeTimer.isFinished())
					return true;
				sem.close();
				closeTimer.update(dTime);
			} else {
				sem.open();
				openTimer.update(dTime);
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
			grate.draw(sb, getPPR(sem.getPosition().x, -1), getPP(sem.getPosition().y, 3));
		}
		
		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			// The reverse of the ride-in order: while the gate is closed or opening it is drawn
			// over the hero, and once it is open the hero is drawn in front of it.
			if (openTimer.isFinished()) {
				drawGate(sb);
				drawHero(sb);
			} else {
				drawHero(sb);
				drawGate(sb);
			}
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			if (Math.abs(e.getVelocity().x) > .01f)
				heroAnimator.set("heroWalk");
			else
				heroAnimator.set("heroIdle");
			// Closed before openTimer starts, opening while it runs, closing during closeTimer,
			// and closed again once both finish.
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
