/*
 * Short-lived apple projectile. The constructor launches it with a velocity built from an angle
 * and a speed, adds a small random spin and uses a light gravity scale with bullet collision. A
 * state machine runs flying, then hit on the first ground contact, then dead after the timed hit
 * state. isDead and the ground handler's removeMe both read the dead state, so the apple and its
 * handler are retired together. Fluids add linear and angular damping while the apple is immersed.
 */
package entities.minigame;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.fluids.Fluid;
import entities.fluids.ISwimmer;

import physics.FixtureGroundContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.TextureLoader;

public class Apple extends Entity<Apple.AppleData> implements ISwimmer {
	public static class AppleData extends Entity.EntityData {
		/**
		 * Angle in radians from the +x axis, as fed to cos and sin in the constructor.
		 */
		private final float direction;
		private final float initialSpeed;

		public AppleData(Vector2 position, float direction, float initialSpeed) {
			// Spawned apples always use sid 0.
			super(position, 0);
			this.direction = direction;
			this.initialSpeed = initialSpeed;
		}
	}

	static final float GRAVITY_SCALE = 0.3f;

	private final StateMachine sm = new StateMachine();

	public Apple(AppleData d) {
		super(d, null);
		setRepresentation(new AppleRepresentation());

		sm.addState("flying", new StateMachine.BaseState());
		// Timed state set up with 2 seconds and "dead" as its follow-on state; the empty onEnter
		// does nothing on arrival.
		sm.addState("hit", new StateMachine.TimedState(2.0f, "dead") {
			@Override
			public void onEnter(Object payload) {

			}
		});
		sm.addState("dead", new StateMachine.BaseState());
		sm.setState("flying");

		// Circle of radius 0.35 that lists Solid and Boomerang as targets; restitution 0.2 keeps
		// bounces small.
		Fixture main = Box2DUtils.createCircleFixture(body, 0.35f, new Vector2(), 1.0f, 0.5f, FC.Neutral, new FC[] { FC.Solid, FC.Boomerang }, false, this);
		main.setRestitution(0.2f);

		SL.get(Simulator.class).getContactListener().addHandler(new FixtureGroundContactHandler(main) {
			@Override
			public void onBegin(Contact c, Fixture fixtureA, Fixture fixtureB) {
				super.onBegin(c, fixtureA, fixtureB);

				// Only the first ground contact while flying triggers hit; later contacts in hit
				// or dead are ignored.
				if (sm.isActive("flying")) {
					sm.setState("hit");
				}
			}

			@Override
			public boolean removeMe() {
				return sm.isActive("dead");
			}
		});

		// Example: direction π/2 at speed 10 gives velocity (0, 10), straight up.
		body.setLinearVelocity((float) Math.cos(d.direction) * d.initialSpeed, (float) Math.sin(d.direction) * d.initialSpeed);
		// The random spin lies in [-0.04, 0.04], so each apple tumbles slightly differently.
		body.applyAngularImpulse(MathUtils.random(-0.04f, 0.04f), true);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		sm.update(dTime);
	}

	@Override
	protected Body createBody(Vector2 position) {
		Body b = Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, GRAVITY_SCALE, false);
		// Bullet mode gives fast apples continuous collision, so they do not tunnel through thin
		// ground.
		b.setBullet(true);
		return b;
	}

	@Override
	public boolean isDead() {
		return sm.isActive("dead");
	}

	@Override
	public void setFluid(Fluid<?> fluid) {
		// A null fluid means the apple has left the water, so damping drops back to 0.
		if (body != null) {
			if (fluid != null) {
				body.setLinearDamping(fluid.getLinearDampening());
				body.setAngularDamping(fluid.getAngularDampening());
			} else {
				body.setLinearDamping(0.0f);
				body.setAngularDamping(0.0f);
			}
		}
	}

	public boolean isFlying() {
		return sm.isActive("flying");
	}

	public float getFlyingDirection() {
		// angle() is in degrees [0,360); it is converted to radians and π is subtracted, giving
		// the heading opposite the velocity. Example: moving straight right (0°) yields -π.
		return ((body.getLinearVelocity().angle() * MathUtils.PI / 180.0f) - MathUtils.PI);
	}

	private class AppleRepresentation
	extends Entity.Representation {
		private final TextureRegion base = TextureLoader.loadPacked("entities", "apple");

		public AppleRepresentation() {
			visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {

				@Override
				public float getY() {
					// The visual area tracks d.position, so it moves with the apple.
					return d.position.y;
				}

				@Override
				public float getX() {
					return d.position.x;
				}
			}, 1.0f, 1.0f);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
		}
	}
}
