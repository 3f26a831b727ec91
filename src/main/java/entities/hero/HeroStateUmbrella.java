/*
 * Umbrella glide state for the hero. On entry it halves gravity, adds strong linear damping, plays
 * the open sound and attaches a tiny sensor fixture whose contact handler tracks wind zones. Each
 * update pushes the body with the first wind touched and with left or right input, then tries to
 * latch onto a rail. onLeave restores the body and destroys the sensor, and nulling the field
 * makes the handler ask to be removed. The base state drives onEnter, update and onLeave.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.Wisp;
import entities.advancedWalker.AdvancedWalkerState;
import entities.wind.Wind;

import music.SoundManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;

public class HeroStateUmbrella extends AdvancedWalkerState<Hero> implements Wisp.IGrabbable {
	/**
	 * Lives only between onEnter and onLeave, because onEnter registers a fresh handler each time.
	 */
	private FixtureFixtureContactHandler<Wind> windCH;
	private Fixture windSensor;

	private final HeroRepresentation rep = new HeroRepresentation();

	public HeroStateUmbrella(Hero h) {
		super(h);
	}

	@Override
	public Entity.Representation getRepresentation() {
		return rep;
	}

	@Override
	public void onEnter() {
		super.onEnter();
		getBody().resetMassData();
		// Half gravity plus damping of 4 gives the slow, floaty descent; onLeave resets both to 1
		// and 0.
		getBody().setGravityScale(.50f);
		getBody().setLinearDamping(4.0f);

		e.resetApex();

		SoundManager.playOmnipresentSound("umbrellaOpen", 1.0f);

		// Tiny circle at the body origin, tagged FC.Hero, with FC.Wind as its only listed target,
		// so its handler only sees Wind fixtures.
		windSensor = Box2DUtils.createCircleFixture(getBody(), 0.01f, new Vector2(), 0.0f, 0.0f, FC.Hero, new FC[] { FC.Wind }, true, null);
		windCH = SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Wind>(windSensor, Wind.class) {
			@Override
			public boolean removeMe() {
				// Reads the outer field, so the handler keeps running until onLeave sets
				// windSensor to null.
				return windSensor == null;
			}
		});
	}

	@Override
	public void onLeave() {
		super.onLeave();
		getBody().resetMassData();
		getBody().setGravityScale(1.0f);
		getBody().setLinearDamping(0.0f);
		// Destroy first, then null, because the null is the removal signal the handler checks.
		getBody().destroyFixture(windSensor);
		windSensor = null;
	}

	@Override
	public boolean update(float dTime) {
		assert(isEnabled);

		// Only the first wind hit applies force, scaled by 7000 through getCurrent at the hero's
		// position.
		if (windCH.isHitting()) {
			Wind wind = windCH.getFirstHit();
			getBody().applyForceToCenter(wind.getCurrent(e.getPosition(), 7000.0f), true);
		}

		// If both directions are held, right wins, because the left branch is an else.
		if (e.right) {
			getBody().applyForceToCenter(4000.0f, 0.0f, true);
			e.getData().facingRight = true;
		} else if (e.left) {
			getBody().applyForceToCenter(-4000.0f, 0.0f, true);
			e.getData().facingRight = false;
		}

		// Rail entry is tried only when not attached, not leaving and allowed; on success actionB
		// is forced released and true returns at once.
		if (!getRailCart().isAttached() && !e.shouldLeaveRail() && e.canEnterRail()) {
			boolean justEnteredRail = getRailCart().tryToEnterRail();
			if (justEnteredRail) {
				e.forceActionBRelease = true;
				return true;
			}
		}

		// Returns true as soon as actionB is no longer held.
		return !e.actionB;
	}

	@Override
	public float getPriority() {
		return 2.0f;
	}

	@Override
	public void startBeingGrabbed() {

	}

	@Override
	public void stopBeingGrabbed() {

	}

	private class HeroRepresentation
	extends Entity.Representation {
		private final Animator animator = new Animator();

		public HeroRepresentation() {
			// The visual area follows this state's body position and is 0.98 wide by 1.8 high.
			visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
				@Override
				public float getY() {
					return HeroStateUmbrella.this.getPosition().y;
				}

				@Override
				public float getX() {
					return HeroStateUmbrella.this.getPosition().x;
				}
			}, 0.98f, 1.8f);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			// The sprite is mirrored when not facing right, and 6.6 is the vertical offset passed
			// to getPP.
			animator.draw(sb, getPP(HeroStateUmbrella.this.getPosition().x, 0.0f), getPP(HeroStateUmbrella.this.getPosition().y, 6.6f), !e.getData().facingRight);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			animator.set("heroUmbrella");
			animator.update(dTime);
		}
	}
}
