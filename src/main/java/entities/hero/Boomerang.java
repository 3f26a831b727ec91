/*
 * A thrown boomerang entity whose flight is a chain of named states, each driving the physics body
 * directly. It starts in "flying", moving at a fixed speed toward the target. Once it has covered
 * the target distance it passes through "stopping" into "returning", which steers it home. It ends
 * in "dead", either when it gets close to the return position or after "breaking" into two chunks.
 * deflect() can force a timed "deflected" leg at any point. A contact handler calls hit() on each
 * target it touches, and the inner representation draws a tapering, fading trail behind the
 * spinning sprite.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.chunks.RectangularChunk;
import entities.factories.EntityAssembler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import music.DynamicSound;
import music.RepeatingDynamicSound;
import music.SoundManager;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.DynamicVisualArea;
import utils.EasingUtils;
import utils.FC;
import utils.MyPolygonRenderer;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.TextureLoader;

public class Boomerang extends Entity<Boomerang.BoomerangData> {
	public static class BoomerangData extends Entity.EntityData {
		private final Hero hero; // the flying sound stops once this hero is dead
		private final float direction;
		private final Vector2 targetPosition;
		private final Vector2 returnPosition;
		private final IBoomerangReturnedCB returnCB;
		private final float targettedLength;

		public BoomerangData(Vector2 position, Vector2 targetPosition, Vector2 returnPosition, Hero hero, IBoomerangReturnedCB returnCB) {
			super(position, 0);
			this.hero = hero;
			// Angle in radians from the start to the target, using atan2(dy, dx); for example,
			// start (0,0) and target (3,3) give π/4. The constructor's last line uses it to set
			// the launch velocity.
			this.direction = (float) Math.atan2((targetPosition.y - position.y), (targetPosition.x - position.x));
			this.targetPosition = targetPosition;
			this.returnPosition = returnPosition;
			this.returnCB = returnCB;
			// Straight-line start-to-target distance, e.g. 5 for (0,0)→(3,4); the flying state
			// switches to stopping once the boomerang is farther than this from its start.
			this.targettedLength = position.dst(targetPosition);
		}
	}

	/**
	 * Invoked from the dead state's onEnter, which also covers the breaking and deflected endings.
	 */
	public interface IBoomerangReturnedCB {
		void onReturn();
	}

	static final float INITIAL_SPEED = 15;
	private static final float DEFLECTED_SPEED = 10f;
	private static final float MAX_RETURN_SPEED = 30f;
	private static final MyPolygonRenderer pr = new MyPolygonRenderer();
	private final StateMachine sm = new StateMachine();
	/**
	 * Written by deflect() and reapplied on every update of the deflected state.
	 */
	private float deflectDirection;
	private int returnHitCounter = 0;
	/**
	 * Copy of the start position, so the flying state measures distance from a fixed point rather
	 * than from the moving data position.
	 */
	private final Vector2 initialPosition = new Vector2();
	/**
	 * Targets are only ever added here, so each target is hit at most once for the whole life of
	 * this boomerang.
	 */
	private final List<IBoomerangTarget> hitTargets = new ArrayList<>();

	public Boomerang(final BoomerangData data) {
		super(data, null);
		setRepresentation(new BoomerangRepresentation());
		initialPosition.set(data.position);
		// Looping flight sound that follows the boomerang's position and is never paused.
		SoundManager.playDynamicSound(new RepeatingDynamicSound("hero/boomerang/flying2", 0.5f, new DynamicSound.IPositionCallback() {

			@Override
			public Vector2 getPosition() {
				return data.position;
			}
		}, new RepeatingDynamicSound.IPauseCallback() {

			@Override
			public boolean isPaused() {
				return false;
			}
		}, new RepeatingDynamicSound.IStopCallback() {

			@Override
			public boolean shouldStop() {
				return isDead() || (data.hero != null && data.hero.isDead());
			}
		}));
		final Fixture main = Box2DUtils.createCircleFixture(body, 0.4f, new Vector2(), 1, 0.5f, FC.Boomerang, new FC[] { FC.Fluid,
				FC.Neutral, FC.Enemy, FC.Worm }, true, this);
		// Restitution 1 makes bounces keep their full speed.
		main.setRestitution(1);
		// Handler is limited to contacts with IBoomerangTarget objects on this fixture, and
		// reports itself removable once the boomerang is dead.
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IBoomerangTarget>(main, IBoomerangTarget.class) {
			@Override
			public void onBegin(final Contact contact, final Fixture fixtureA, final Fixture fixtureB, final IBoomerangTarget target) {
				super.onBegin(contact, fixtureA, fixtureB, target);
				// The first contact with a target triggers hit(), a particle burst aimed along the
				// current velocity and a sound; repeat contacts are ignored.
				if (!hitTargets.contains(target)) {
					target.hit(Boomerang.this);
					final Vector2 curVel = body.getLinearVelocity();
					final float dir = (float) Math.atan2(curVel.y, curVel.x);
					final ParticleManager pm = SL.get(ParticleManager.class);
					pm.add("boomerangHit1", data.position.x, data.position.y, dir);
					SoundManager.playSound("hero/boomerang/hit2", 0.5f, data.position);
					hitTargets.add(target);
				}
			}

			@Override
			public boolean removeMe() {
				return Boomerang.this.isDead();
			}
		});

		sm.addState("flying", new StateMachine.BaseState() {
			@Override
			public void onEnter(final Object payload) {
				SoundManager.playSound("hero/boomerang/throw", 0.5f, data.position);
			}

			@Override
			public String update(final float dTime) {
				// Example: with a target 5 units away, the first update at 5.1 units from the
				// start moves to stopping.
				if (data.position.dst(initialPosition) > data.targettedLength) { return "stopping"; }
				return null;
			}
		}, true);

		// Lasts 0.7 s and then falls into stopping, unless it reaches the return position first.
		sm.addState("deflected", new StateMachine.TimedState(0.7f, "stopping") {
			@Override
			public void onEnter(final Object payload) {
				SoundManager.playSound("hero/boomerang/hit1", 0.5f, data.position);
			}

			@Override
			public String onUpdate(final float dTime) {
				// Velocity is overwritten on every update, so bounces or forces cannot change the
				// deflected course.
				body.setLinearVelocity((float) Math.cos(deflectDirection) * DEFLECTED_SPEED, (float) Math.sin(deflectDirection) * DEFLECTED_SPEED);
				// A squared distance under 0.2 means within about 0.45 units of the return
				// position.
				if (data.returnPosition.dst2(data.position) < 0.2f) { return "dead"; }
				return null;
			}
		});

		sm.addState("stopping", new StateMachine.BaseState() {
			@Override
			public String update(final float dTime) {
				final Vector2 curVel = body.getLinearVelocity();
				curVel.nor();
				// Constant braking force of 24 against the direction of motion; once speed drops
				// below 2 the boomerang turns back.
				body.applyForceToCenter(-curVel.x * 24f, -curVel.y * 24f, true);
				if (body.getLinearVelocity().len() < 2) { return "returning"; }
				return null;
			}
		});

		sm.addState("breaking", new StateMachine.BaseState() {

			@Override
			public String update(float dTime) {
				// Both chunks inherit a third of the boomerang's velocity; they are spawned within
				// a single update, which then goes straight to dead.
				final Vector2 vel = new Vector2(body.getLinearVelocity().x / 3f, body.getLinearVelocity().y / 3f);
				SL.get(EntityAssembler.class).assemble(new RectangularChunk.RectangularChunkData(new Vector2(data.position), vel, 20, "boomerangChunk1", 0.5f, 0.2f, 1f, 1f));
				SL.get(EntityAssembler.class).assemble(new RectangularChunk.RectangularChunkData(new Vector2(data.position), vel, 20, "boomerangChunk2", 0.2f, 0.5f, 1f, 1f));
				return "dead";
			}

		});

		sm.addState("dead", new StateMachine.BaseState() {
			@Override
			public void onEnter(final Object payload) {
				SoundManager.playSound("hero/boomerang/catch", 0.5f, data.position);
				if (data.returnCB != null) {
					data.returnCB.onReturn();
				}
			}
		});

		sm.addState("returning", new StateMachine.BaseState() {

			private float returnTime = 0;

			@Override
			public void onEnter(final Object payload) {
				// As a sensor, the fixture no longer bounces off things while it is coming back.
				main.setSensor(true);
				returnTime = 0;
			}

			@Override
			public String update(final float dTime) {
				returnTime += dTime;
				final float dir = (float) Math.atan2(data.returnPosition.y - data.position.y, data.returnPosition.x - data.position.x);
				final Vector2 curVel = body.getLinearVelocity();
				final float dst2 = data.returnPosition.dst2(data.position);
				// A squared distance under 0.8 is roughly 0.89 units; inside it, the velocity is
				// pointed straight at the return position with speed capped at 30.
				if (dst2 < 0.8f) {
					// if within range of hero, make sure it does not fly off high speed
					final float speed = Math.min(curVel.len(), MAX_RETURN_SPEED);
					final float vx = (float) (speed * Math.cos(dir));
					final float vy = (float) (speed * Math.sin(dir));
					body.setLinearVelocity(vx, vy);
				} else {
					// if it is further away, simply attract it more and more to the player
					float power = 40f / (float) Math.sqrt(dst2); // pull grows as the distance shrinks
					power = MathUtils.clamp(power, 2f, 15f); // keep the pull within bounds
					// Example: at 4 units, dst2 = 16 and power = 40/4 = 10; after 0.5 s of
					// returning the force is 5·10·(1+1) = 100. At 1 unit, power 40 is clamped to
					// 15.
					final float fx = (float) Math.cos(dir) * 5f * power * (1f + returnTime * 2f);
					final float fy = (float) Math.sin(dir) * 5f * power * (1f + returnTime * 2f);
					body.applyForceToCenter(fx, fy, true);
					// curVel was read before the force was applied, so this cap uses this step's
					// starting speed and rescales it to 30.
					if (curVel.len() > MAX_RETURN_SPEED) {
						body.setLinearVelocity(curVel.x / curVel.len() * MAX_RETURN_SPEED, curVel.y / curVel.len() * MAX_RETURN_SPEED);
					}
				}
				// Distance is checked before the hit counter, so arriving home wins over breaking
				// in the same update.
				if (data.returnPosition.dst2(data.position) < 0.2f) { return "dead"; }
				if (returnHitCounter > 2) { return "breaking"; }
				return null;
			}
		});

		// Launch velocity is 15 along the start-to-target angle.
		body.setLinearVelocity((float) Math.cos(data.direction) * INITIAL_SPEED, (float) Math.sin(data.direction) * INITIAL_SPEED);
	}

	public boolean isFlying() {
		return sm.isActive("flying");
	}

	@Override
	public void update(final float dTime) {
		super.update(dTime);
		// The state machine runs after the base update, once per frame.
		sm.update(dTime);
	}

	@Override
	protected Body createBody(final Vector2 position) {
		final Body body = Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 0, true);
		// Bullet mode makes Box2D use continuous collision, so the fast body does not tunnel
		// through thin fixtures.
		body.setBullet(true);
		return body;
	}

	@Override
	public boolean isDead() {
		// Death is defined by the state, so entering "dead" also stops the flight sound and
		// retires the contact handler.
		return sm.isActive("dead");
	}

	private class BoomerangRepresentation extends Representation {
		private final TextureRegion base = TextureLoader.loadPacked("entities", "boomerang");
		private float rot = 0;
		private final LinkedList<Vector2> lastPositions = new LinkedList<>();
		private final static int MAX_TRAIL_LENGTH = 16;
		private final Color[] colors;
		{
			// All 16 trail points start at the spawn position; the first 3 fade in linearly from
			// alpha 0, and the rest ease from 1 toward 0 by index.
			colors = new Color[MAX_TRAIL_LENGTH];
			for (int i = 0; i < MAX_TRAIL_LENGTH; i++) {
				lastPositions.add(new Vector2(d.position));
				float alpha = EasingUtils.outQuad(1, 0, (float) i / MAX_TRAIL_LENGTH);
				if (i < 3) {
					alpha = EasingUtils.linear(0, 1, (float) i / 3f);
				}
				colors[i] = new Color(1, 1, 1, alpha);
			}
		}

		public BoomerangRepresentation() {
			visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
				@Override
				public float getY() {
					return Boomerang.this.d.position.y;
				}

				@Override
				public float getX() {
					return Boomerang.this.d.position.x;
				}
			}, 10.5f, 10.5f);
		}

		@Override
		public void drawFront(final MySpriteBatch batch, final Camera camera) {
			super.drawFront(batch, camera);
			// The sprite batch is paused while the polygon renderer draws the trail, with alpha
			// blending enabled for the fading colors.
			batch.end();
			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			pr.setProjectionMatrix(camera.getCombinedMatrix());
			pr.begin(MyPolygonRenderer.ShapeType.Filled);
			for (int i = 0; i < lastPositions.size() - 1; i++) {
				final float x1 = lastPositions.get(i).x * 8f;
				final float y1 = lastPositions.get(i).y * 8f;
				final float x2 = lastPositions.get(i + 1).x * 8f;
				final float y2 = lastPositions.get(i + 1).y * 8f;
				// Index 0 is the newest point; the angle runs from the older point to the newer
				// one, and offsets at ±90° give the ribbon edges.
				final float dir = (float) Math.atan2(y1 - y2, x1 - x2);
				// Half-width tapers from 3 at the head to 1.5 at the tail; with 16 points, i=0
				// gives 3 and i=15 gives 1.5.
				final float width1 = 3f - (float) i / (lastPositions.size() - 1) * 1.5f;
				final float width2 = 3f - (float) (i + 1) / (lastPositions.size() - 1) * 1.5f;
				final float lx1 = x1 + (float) Math.cos(dir + Math.PI / 2f) * width1;
				final float ly1 = y1 + (float) Math.sin(dir + Math.PI / 2f) * width1;
				final float rx1 = x1 - (float) Math.cos(dir + Math.PI / 2f) * width1;
				final float ry1 = y1 - (float) Math.sin(dir + Math.PI / 2f) * width1;
				final float lx2 = x2 + (float) Math.cos(dir + Math.PI / 2f) * width2;
				final float ly2 = y2 + (float) Math.sin(dir + Math.PI / 2f) * width2;
				final float rx2 = x2 - (float) Math.cos(dir + Math.PI / 2f) * width2;
				final float ry2 = y2 - (float) Math.sin(dir + Math.PI / 2f) * width2;
				// Two triangles form a quad between consecutive points, interpolating the alpha of
				// the two points.
				pr.triangle(lx1, ly1, rx1, ry1, lx2, ly2, colors[i], colors[i], colors[i + 1]);
				pr.triangle(rx1, ry1, rx2, ry2, lx2, ly2, colors[i], colors[i + 1], colors[i + 1]);
			}
			pr.end();
			batch.begin();
			// The sprite is drawn after the trail, so it appears on top.
			DrawUtils.draw(batch, base, getPP(d.position.x, 0), getPP(d.position.y, 0), rot);
		}

		@Override
		public void update(final float dTime) {
			super.update(dTime);
			// Skipped when dTime is 0, so the trail does not collapse while time is stopped; the
			// oldest vector is reused as the new head, so no allocation happens.
			if (dTime > 0) {
				final Vector2 next = lastPositions.pollLast();
				next.set(d.position);
				lastPositions.push(next);
			}
			// Spin rate is 10 plus speed/1.2 per second; at speed 12 that gives 20.
			rot += (10f + (body.getLinearVelocity().len() / 1.2f)) * dTime;
		}
	}

	public float getFlyingDirection() {
		// Converts the velocity angle from degrees to radians and subtracts π, giving the
		// direction opposite to motion; moving right (0°) yields −π.
		return body.getLinearVelocity().angle() * (float) Math.PI / 180f - (float) Math.PI;
	}

	public Vector2 getTargetPosition() {
		return d.targetPosition;
	}

	public Vector2 getVelocity() {
		return body.getLinearVelocity();
	}

	public void deflect(final float direction) {
		deflectDirection = direction;
		// Can be called from any state; the deflected state then holds the given direction.
		sm.setState("deflected");
	}

}
