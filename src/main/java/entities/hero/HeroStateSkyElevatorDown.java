/*
 * Uses the same walk-in and close sequence as the basket ride, but on the main sky elevator going
 * down. The hero walks to the elevator's x and is made gravity-free with a reduced mask. The
 * elevator closes when openTimer ends and moves down when closeTimer ends, after which the hero
 * follows its vertical velocity. Once the hero's y drops below -5, changeSectorCB runs once, and
 * onLeave restores the default mask.
 */
package entities.hero;

import camera.Camera;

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

public class HeroStateSkyElevatorDown extends AdvancedWalkerState<Hero> {
	private final Timer openTimer = new Timer(0.8f);
	private final Timer closeTimer = new Timer(0.8f);
	private Hero.IChangeSectorCB changeSectorCB;
	private final SkyElevatorMain sem;
	private final HeroRepresentation rep;
	
	public HeroStateSkyElevatorDown(Hero h, SkyElevatorMain sem, Hero.IChangeSectorCB changeSectorCB) {
		super(h);
		this.changeSectorCB = changeSectorCB;
		this.sem = sem;
		rep = new HeroRepresentation();
	}

	@Override
	public void onEnter() {
		super.onEnter();
		sem.open();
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
				sem.close();
			}
			// diff is hero x minus elevator x, so a negative value means the elevator lies to the
			// right and the hero walks right at 4.
			float diff = e.getPosition().x - sem.getPosition().x;
			if (Math.abs(diff) < 0.1f) {
				getBody().setLinearVelocity(0, 0);
				Filter f = new Filter();
				f.categoryBits = Box2DUtils.getCategory(FC.Hero);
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
				sem.moveDown();
		}
		
		if (closeTimer.isFinished()) {
			float velY = sem.getVelocityY();
			getBody().setLinearVelocity(0, velY);
			// -5 is an absolute world y, not relative to the elevator; nulling the callback after
			// the call limits it to one sector change.
			if (e.getPosition().y < -5 && changeSectorCB != null) {
				changeSectorCB.change(sem);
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
		
		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			closeTimer.isFinished();
			heroAnimator.draw(sb, getPP(getPosition().x, 0), getPP(getPosition().y, 8.6f), !e.getData().facingRight);
			// The grate appears only once openTimer has finished. It is drawn after the hero so it
			// covers him, and it is placed from the basket y rather than the elevator position.
			if (openTimer.isFinished())
				grate.draw(sb, getPPR(sem.getPosition().x, -1), getPP(sem.getBasketPositionY(), 11));
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			if (Math.abs(e.getVelocity().x) > .01f)
				heroAnimator.set("heroWalk");
			else
				heroAnimator.set("heroIdle");
			// Until openTimer finishes, the grate animation is left unset here; after that it
			// plays closing while closeTimer runs, then closed.
			if (openTimer.isFinished())
				if (closeTimer.isFinished())
					grate.set("skyElevatorGrateClosed");
				else
					grate.set("skyElevatorGrateClosing");
			heroAnimator.update(dTime);
			grate.update(dTime);
		}
	}
}
