/*
 * Runs a boss that patrols left and right between two x bounds, tilts its hull and head with its
 * horizontal speed, and lowers and drops mines on a repeating timer. Each update runs the patrol
 * state machine and derives three values from the x velocity: the hull tilt, the head tilt, and an
 * acceleration estimate taken from a rolling velocity history. Both jet engines are placed from
 * these values, the body angle is overwritten with the hull tilt, and then the mine deployer runs.
 * The two engines are the only worm targets here, and the heli counts as dead once both engines
 * have no health left. The representation draws everything from the same shared rotation fields,
 * and one attractor pulls the camera toward the heli.
 */
package entities.boss.heli;

import camera.Camera;
import camera.IAttractingEntity;
import camera.IAttractor;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;
import entities.factories.EntityAssembler;
import entities.worm.IWormTarget;
import entities.worm.Worm;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DrawUtils;
import utils.DynamicVisualArea;
import utils.DynamicVisualArea.IPositionCallback;
import utils.FC;
import utils.MySpriteBatch;
import utils.ParticleUtils;
import utils.StateMachine;
import utils.StateMachine.BaseState;
import utils.StateMachine.TimedState;
import utils.TextureLoader;
import utils.Timer;

public class Heli extends Entity<Heli.HeliData> implements IAttractingEntity {

	public static class HeliData extends EntityData {

		public HeliData(@Element(name = "position") Vector2 position,
				@Attribute(name = "sid") long sid) {
			super(position, sid);
		}

	}

	/**
	 * Spawns a mine below the helicopter, holds it there while it is being
	 * lowered and then releases it with the helicopter's velocity.
	 */
	private class MineDeployer {

		/**
		 * Null while charging; it is assigned on entering "charged" and cleared again in "deploy",
		 * so it is only read while a mine is being held.
		 */
		private HeliMine inDeployment = null;

		public MineDeployer() {

		}

		private final StateMachine smMineDeployer = new StateMachine();

		{
			// The states form a loop: 1 s charging, 1.5 s lowering a mine, then one deploy step
			// that returns to charging.
			smMineDeployer.addState("charging", new TimedState(1f, "charged"),
					true);
			smMineDeployer.addState("charged", new TimedState(1.5f, "deploy") {
				public void onEnter(Object payload) {
					Vector2 position = new Vector2();

					// At zero head tilt cos(-PI/2) is 0, so the mine spawns straight at the heli's
					// x. Only a tilted head shifts it sideways.
					position.x = d.position.x
							+ (float) Math.cos(rotationHead - Math.PI / 2f)
							* 1f;
					position.y = d.position.y;

					inDeployment = (HeliMine) SL
							.get(EntityAssembler.class)
							.assemble(
									new HeliMine.HeliMineData(position));
				};

				public String onUpdate(float dTime) {
					// The mine leads the heli by 0.02 times its x velocity; at velocity 10 with
					// little tilt it sits 0.2 ahead. It drops along sin(rotationHead - PI/2),
					// which is about -1 at zero tilt, by up to 1.4 units. The full drop is reached
					// at about 71% of the 1.5 s (0.71 * 1.4 = 1) and held after that.
					float x = d.position.x
							+ (float) Math.cos(rotationHead - Math.PI / 2f)
							* 1f
					+ (float) Math.cos(rotationHead) * body.getLinearVelocity().x * 0.02f;
					float y = d.position.y
							+ (float) Math.sin(rotationHead - Math.PI / 2f)
							* (Math.min(1f, percentageFinished() * 1.4f) * 1.4f);

					// fixTo also zeroes the mine's velocity, so no speed builds up while it is
					// carried.
					inDeployment.fixTo(x, y, rotation);

					return null;
				};
			});
			smMineDeployer.addState("deploy", new BaseState() {
				public void onEnter(Object payload) {
					// The mine leaves with the heli's current velocity and moves out of its
					// "fixed" state. After that, worm hits affect it.
					inDeployment.release(body.getLinearVelocity());
					inDeployment = null;
				};

				// This overrides update rather than onUpdate, so deploy lasts exactly one step
				// before charging restarts.
				public String update(float dTime) {
					return "charging";
				};
			});
		}

		public void update(float dTime) {
			smMineDeployer.update(dTime);
		}

	}

	public class JetEngine {

		/**
		 * Also sets the width of the health bar background: 2 * 9 = 18, centred on the engine.
		 */
		public static final int MAX_HEALTH = 9;
		private float rotation = 0f;
		private final Vector2 offset = new Vector2();
		private float parentRotation = 0;

		public float getHealth() {
			return health;
		}

		public Timer getHurtTimer() {
			return hurtTimer;
		}

		private final Timer hurtTimer = new Timer(0.2f);

		private final Vector2 position = new Vector2();

		public float getRotation() {
			return rotation;
		}

		public Vector2 getPosition() {
			return position;
		}

		/**
		 * Adds a circle of radius 1.4 at the engine's offset to the heli's shared body, filtered
		 * against FC.Worm. Its IWormTarget callback receives the hits.
		 */
		public JetEngine(Body body, Vector2 offset) {
			this.offset.set(offset);
			hurtTimer.setToZero();

			Box2DUtils.createCircleFixture(body, 1.4f, offset, 0, 0,
					FC.Enemy, new FC[] { FC.Worm },
					true, new IWormTarget() {

						@Override
						public void hurt(Worm worm) {
							hurtTimer.reset();
							// Each hit costs 0.2, so a full 9 health takes 45 hits; health stops
							// at zero and the heli is dead once both engines are at zero.
							health = Math.max(0f, health - .2f);
							// Both engine fields already exist when this runs, because hits only
							// arrive after the Heli constructor has finished.
							if (leftEngine.getHealth() <= 0f && rightEngine.getHealth() <= 0f) {
								dead = true;
							}
						}
					});
		}

		private float health = MAX_HEALTH;

		/**
		 * The formula -signum(a) * |0.1a| equals -0.1a. With accX = 5 the engine leans 0.5 rad
		 * against the hull tilt. The position rotates only offset.x (±4) around the heli centre by
		 * the hull tilt.
		 */
		public void update(float dTime, float parentRotation, float accX) {
			rotation = -Math.signum(accX)
					* (float) Math.abs((accX * 0.1)) + parentRotation;
			this.parentRotation = parentRotation;
			hurtTimer.update(dTime);
			position.set(d.position.x
					+ (float) Math.cos(parentRotation) * offset.x, d.position.y
					+ (float) Math.sin(parentRotation) * offset.x);
		}
	}

	/**
	 * Set only by an engine's hurt callback.
	 */
	private boolean dead = false;

	private final StateMachine sm = new StateMachine();

	public Heli(HeliData data) {
		super(data, null);

		// The representation reads leftEngine and rightEngine, which are already set because field
		// initializers run right after super(...) and before this line.
		setRepresentation(new HeliRepresentation());

		// Adds the hull box with the heli itself as its target, categorised FC.Enemy with an empty
		// filter array.
		Box2DUtils.createPolygonFixture(body, 9f, 5f, new Vector2(), 1f, 0f,
				FC.Enemy, new FC[] {}, true, this);

		sm.addState("active", new BaseState() {

			private final StateMachine subSM = new StateMachine();

			// The sub-machine is built on entry, and patrolling always begins toward the right.
			public void onEnter(Object payload) {
				subSM.addState("movingLeft", new BaseState() {
					public String update(float dTime) {
						// Direction flips only once the heli is past an edge, and no force is
						// applied on the step that flips. Momentum can therefore carry it beyond
						// 20 or 50.
						if (getPosition().x < LEFT_EDGE) {
							return "movingRight";
						} else {
							body.applyForceToCenter(-MOVING_FORCE_X, 0f, true);
						}
						return null;
					}
				});
				subSM.addState("movingRight", new BaseState() {
					public String update(float dTime) {
						if (getPosition().x > RIGHT_EDGE) {
							return "movingLeft";
						} else {
							body.applyForceToCenter(MOVING_FORCE_X, 0f, true);
						}
						return null;
					}
				});
				subSM.setState("movingRight");

				// Under the constant 140 push, this damping gives the patrol a terminal speed
				// instead of endless acceleration.
				body.setLinearDamping(0.4f);
			}

			public String update(float dTime) {
				subSM.update(dTime);
				return null;
			}

		}, true);
	}

	/**
	 * Patrol bounds in world units on x.
	 */
	private static final float LEFT_EDGE = 20f;
	private static final float RIGHT_EDGE = 50f;
	private static final float MOVING_FORCE_X = 140f;

	private float rotation = 0f;
	private float rotationHead = 0f;

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 0.0f, true);
	}

	private final MineDeployer md = new MineDeployer();
	/**
	 * Rolling history of x velocities, one per update. It holds up to 201 entries when the
	 * acceleration is read.
	 */
	private LinkedList<Float> lastVelX = new LinkedList<Float>();
	/**
	 * These initializers use the inherited body, so they rely on super(data, null) having created
	 * it before they run.
	 */
	private final JetEngine leftEngine = new JetEngine(body,
			new Vector2(-4f, 0));
	private final JetEngine rightEngine = new JetEngine(body,
			new Vector2(4f, 0));

	@Override
	public void update(float dTime) {
		super.update(dTime);
		sm.update(dTime);

		float velX = body.getLinearVelocity().x;
		// Example: velX = 6 gives a hull tilt of -0.2 rad and a head tilt of -0.06 rad, leaning
		// against the direction of travel.
		rotation = -Math.signum(velX)
				* Math.abs(velX / (30f));
		rotationHead = -Math.signum(velX)
				* Math.abs(velX / (100f));

		lastVelX.add(velX);

		// velocity change over the stored history window
		float accX = lastVelX.get(lastVelX.size() - 1) - lastVelX.get(0);

		leftEngine.update(dTime, rotation, accX);
		rightEngine.update(dTime, rotation, accX);

		// The trim happens after accX is read, so the window briefly holds 201 samples.
		if (lastVelX.size() > 200)
			lastVelX.remove();

		// Forces the body angle to the velocity tilt each update and keeps the position at the
		// entity's stored one.
		body.setTransform(d.position.x, d.position.y, rotation);

		// Runs last, so a held mine uses this update's rotation and rotationHead.
		md.update(dTime);
	}

	@Override
	public void destroy(boolean silent) {
		super.destroy(silent);
	}

	private class HeliRepresentation extends Representation {

		private final JetEngineRepresentation left;
		private final JetEngineRepresentation right;

		private final TextureRegion base = TextureLoader.loadPacked("entities", "heliBase");
		private final TextureRegion head = TextureLoader.loadPacked("entities", "heliHead");

		public HeliRepresentation() {
			visualArea = new DynamicVisualArea(new IPositionCallback() {

				@Override
				public float getY() {
					return d.position.y;
				}

				@Override
				public float getX() {
					return d.position.x;
				}
			}, 20f, 20f);

			left = new JetEngineRepresentation(leftEngine);
			right = new JetEngineRepresentation(rightEngine);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);

			DrawUtils.draw(sb, base, getPP(d.position.x, 0),
					getPP(d.position.y, 0), rotation);

			// The head sits 3 units along the hull's up direction (rotation + PI/2) from the hull
			// centre and keeps its own, smaller tilt.
			float x = getPP(d.position.x, 0)
					+ (float) Math.cos(rotation + Math.PI / 2f) * 3f;
			float y = getPP(d.position.y, 0)
					+ (float) Math.sin(rotation + Math.PI / 2f) * 3f;

			DrawUtils.draw(sb, head, x, y, rotationHead);

			left.draw(sb);
			right.draw(sb);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			left.update(dTime);
			right.update(dTime);
		}

		private class JetEngineRepresentation {

			private final TextureRegion base = TextureLoader.loadPacked("entities",
					"heliJetEngine");
			private final TextureRegion healthBar = TextureLoader.loadPacked("entities",
					"heliHealthBar");
			private final TextureRegion healthBarBG = TextureLoader.loadPacked(
					"entities",
					"heliHealthBarBG");

			private final Animator exhaust = new Animator();

			private final JetEngine engine;

			private final ParticleEffect pe;

			public JetEngineRepresentation(JetEngine engine) {
				exhaust.set("heliJetEngineExhaust");
				this.engine = engine;

				// One effect per engine is created at the heli's position and moved to the
				// engine's nozzle on every draw.
				pe = SL
						.get(ParticleManager.class).add(
								"heliJetEngineExhaust1",
								d.position.x, d.position.y);
			}

			public void draw(MySpriteBatch sb) {
				float centerX = engine.getPosition().x;
				float centerY = engine.getPosition().y;

				float px = getPP(centerX, 0);
				float py = getPP(centerY, 0);

				// The background spans ±9 along the engine axis, 1 unit below its centre. The bar
				// below uses the same form with the current health, so it shrinks evenly toward
				// the centre. At health 4.5 it runs from -4.5 to +4.5.
				DrawUtils.drawStretched(sb, healthBarBG, px
						- (float) Math.cos(engine.getRotation()) * (JetEngine.MAX_HEALTH)
						- (float) Math.cos(engine.getRotation() + Math.PI / 2)
						* 1f,
						py - (float) Math.sin(engine.getRotation())
								* (JetEngine.MAX_HEALTH) - (float) Math
								.sin(engine.getRotation() + Math.PI / 2) * 1f,
						2f * (JetEngine.MAX_HEALTH), 3f, engine.getRotation());

				DrawUtils.drawStretched(sb, healthBar, px
						- (float) Math.cos(engine.getRotation()) * (engine.getHealth())
						- (float) Math.cos(engine.getRotation() + Math.PI / 2)
						* 1f,
						py - (float) Math.sin(engine.getRotation())
								* (engine.getHealth()) - (float) Math
								.sin(engine.getRotation() + Math.PI / 2) * 1f,
						2f * (engine.getHealth()), 3f, engine.getRotation());

				// The batch is restarted with a value from the hurt timer only for the engine
				// sprite. endWith followed by begin restores a normal batch for the exhaust drawn
				// next.
				sb.end();
				sb.beginWith(1 - engine.getHurtTimer().percentageFinished(), 1f);
				DrawUtils.draw(sb, base, px, py, engine.getRotation());

				sb.endWith();
				sb.begin();

				// The exhaust animation sits 18.5 units below the engine centre, along its down
				// direction, shifted by half its own size.
				float x = px
						- (float) Math.cos(engine.getRotation() + Math.PI / 2) * 18.5f;
				float y = py
						- (float) Math.sin(engine.getRotation() + Math.PI / 2) * 18.5f;

				exhaust.draw(sb, exhaust.getWidth() / 2f + x,
						exhaust.getHeight() / 2f + y,
						engine.getRotation());

				// Particles are emitted within ±0.1 rad of the engine's down direction.
				ParticleUtils.setRotation(pe, engine.getRotation() - (float) Math.PI / 2 - 0.1f,
						engine.getRotation() - (float) Math.PI / 2 + 0.1f);

				x = px 
						- (float) Math.cos(engine.getRotation() + Math.PI / 2) * 10.5f;
				y = py 
						- (float) Math.sin(engine.getRotation() + Math.PI / 2) * 10.5f;

				pe.setPosition(x, y);
			}

			public void update(float dTime) {
				exhaust.update(dTime);
			}

		}
	}

	@Override
	public boolean isDead() {
		return dead;
	}

	@Override
	public List<IAttractor> getAttractors() {
		// Returns a single attractor that is always active. It tracks the live position with near
		// 5 and far 40.
		return new ArrayList<IAttractor>() {
			private static final long serialVersionUID = 1L;
			{
				add(new IAttractor() {
					@Override
					public boolean isActive() {
						return true;
					}

					@Override
					public Vector2 getPosition() {
						return d.position;
					}

					@Override
					public float getNear() {
						return 5f;
					}

					@Override
					public float getFar() {
						return 40f;
					}
				});
			}
		};
	}

}
