/*
 * Runs a mine that the heli carries and drops, arming itself over time. While in its initial
 * "fixed" state it is held by fixTo and ignores worms. release gives it velocity and starts the
 * chain released → activating → active, which explodes 10 s after becoming active. A worm touching
 * the trigger circle of an active mine takes DAMAGE and the mine explodes with particles. In the
 * released or activating states a touch only removes it. The representation picks its animation
 * from the state and speeds it up as the active timer runs out.
 */
package entities.boss.heli;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.worm.IWormTarget;
import entities.worm.Worm;

import particles.ParticleManager;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DynamicVisualArea;
import utils.DynamicVisualArea.IPositionCallback;
import utils.FC;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.StateMachine.BaseState;
import utils.StateMachine.TimedState;

public class HeliMine extends Entity<HeliMine.HeliMineData> {

	public static class HeliMineData extends EntityData {

		public HeliMineData(Vector2 position) {
			// Every mine gets sid 0.
			super(position, 0L);
		}

	}

	private class HeliMineRepresentation extends Representation {

		private final Animator animator = new Animator();

		public HeliMineRepresentation() {
			visualArea = new DynamicVisualArea(new IPositionCallback() {

				@Override
				public float getY() {
					return d.position.y;
				}

				@Override
				public float getX() {
					return d.position.x;
				}
			}, 1f, 1f);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);

			float rot = body.getAngle();

			animator.draw(
					sb,
					getPP(d.position.x, 6),
					getPP(d.position.y, 6), rot);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);

			if (sm.isActive("active")) {
				animator.set("heliMineActive");
				// The multiplier is 1 + 3p³: 1.375 at half time and 4 just before exploding.
				animator.setSpeedMultiplier(
						1f + 3f * (float) Math.pow(sm.percentageFinished(), 3));
			} else if (sm.isActive("activating")) {
				animator.set("heliMineActivating");
			} else {
				animator.set("heliMineInactive");
			}

			animator.update(dTime);

		}
	}

	private final StateMachine sm = new StateMachine();

	protected static final float DAMAGE = 1.3f;

	public HeliMine(HeliMineData data) {
		super(data, null);

		setRepresentation(new HeliMineRepresentation());

		// Builds an octagon of radius 0.3 with vertices every 45°. radius / sqrt2 is the 45°
		// component.
		float radius = 0.3f;
		float sqrt2 = (float) Math.sqrt(2);

		Vector2[] vec = new Vector2[] {
				new Vector2(0, radius),
				new Vector2(-radius / sqrt2, radius / sqrt2),
				new Vector2(-radius, 0),
				new Vector2(-radius / sqrt2, -radius / sqrt2),
				new Vector2(0, -radius),
				new Vector2(radius / sqrt2, -radius / sqrt2),
				new Vector2(radius, 0),
				new Vector2(radius / sqrt2, radius / sqrt2)
		};

		Fixture main = Box2DUtils.createPolygonFixture(
				body, vec, 1,
				1f, FC.Enemy, new FC[] {
						FC.Hero,
						FC.Worm,
						FC.Solid
				}, false, this);

		main.setRestitution(0);
		main.setFriction(1);

		// The angle then changes only through fixTo, so the mine keeps the tilt it had at release,
		// and that tilt is what gets drawn.
		body.setFixedRotation(true);

		// A larger circle of radius 0.6 serves as the worm trigger.
		Box2DUtils.createCircleFixture(body, 0.6f, new Vector2(), 0, 0,
				FC.Enemy, new FC[] { FC.Worm }, true,
				new IWormTarget() {
					public void hurt(Worm worm) {
						if (!sm.isActive("fixed")) {
							if (sm.isActive("active")) {
								worm.hurt(DAMAGE);
								explode();
							} else {
								demolish();
							}
						}
					};
				});

		sm.addState("fixed", new BaseState(), true);
		// Zero-length timed states, so these two pass within the next updates.
		sm.addState("released", new TimedState(0f, "activating"));
		sm.addState("activating", new TimedState(0f, "active"));
		sm.addState("active", new TimedState(10f, "exploding") {
			public void onEnter(Object payload) {

			};

			public String onUpdate(float dTime) {
				return null;
			};
		});
		sm.addState("exploding", new BaseState() {
			public void onEnter(Object payload) {
				explode();
			};
		});
	}

	/**
	 * Both explode and demolish mark the mine dead, but only explode spawns the explosion effect.
	 */
	private void explode() {
		dead = true;
		SL.get(ParticleManager.class).add("heliMineExplosion1",
				d.position.x,
				d.position.y);
	}

	private void demolish() {
		dead = true;
	}

	private boolean dead = false;

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 1,
				false);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		sm.update(dTime);
	}

	@Override
	public void destroy(boolean silent) {
		super.destroy(silent);
	}

	@Override
	public int getZ() {
		// A negative z, which gives this entity a different draw order from entities with a higher
		// z.
		return -1;
	}

	Body getBody() {
		return body;
	}

	public void fixTo(float x, float y, float rotation) {
		// Zeroing velocity keeps gravity and collisions from building speed while the mine is
		// held.
		body.setTransform(x, y, rotation);
		body.setLinearVelocity(0, 0);
	}

	public void release(Vector2 velocity) {
		body.setLinearVelocity(velocity);
		sm.setState("released");
	}

	@Override
	public boolean isDead() {
		return dead;
	}

}
