/*
 * Drives a Box2D enemy that holds still until it stands on ground and has a prey, charges briefly,
 * then leaps toward that prey with a damaging hitbox switched on, lands and charges again. The
 * behaviour state machine `sm` runs hiding, charging, jumping, afterJump, dying and dead, while
 * `smHit` counts hits and times the hit flash. Contact handlers registered with the simulator's
 * listener feed ground, prey and hit events into these machines and ask to be removed once `dead`
 * is set. The inner representation reads `sm` to tint the body and spin and extend the spikes.
 */
package entities.enemies;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.IHitCB;
import entities.chunks.CircularChunk;
import entities.factories.EntityAssembler;
import entities.hero.Boomerang;
import entities.hero.Hero;
import entities.hero.IBoomerangTarget;

import music.SoundManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.FixtureGroundContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.TextureLoader;
import utils.Timer;

public class Stomper extends Entity<Stomper.StomperData>{

	/**
	 * Gravity applies only while jumping; leaving the jump sets it to zero, so the body stays put
	 * with its velocity zeroed.
	 */
	protected static final float GRAVITY_SCALE = 0.7f;
	/**
	 * Used only to choose the launch angle in `getJumpVector2`; the actual launch speed there is a
	 * fixed 14.
	 */
	private static final float THROW_VELOCITY3 = 12.727272f;
	/**
	 * Set when the prey sensor starts touching a Hero; the hiding and charging states act only
	 * while it is non-null.
	 */
	protected Entity<?> prey = null;
	private final StateMachine sm = new StateMachine();
	/**
	 * Once true, charging no longer fades in the red tint and the spikes; they show at full at
	 * once.
	 */
	private boolean hasJumped = false;
	/**
	 * Starts at 1, so the first hit moves `sm` to dying.
	 */
	private int hitpoints = 1;
	private final StateMachine smHit = new StateMachine();
	/**
	 * Polled by the particle remove checker and by each contact handler's `removeMe`, so all of
	 * them are dropped together.
	 */
	private boolean dead = false;
	/**
	 * Runs only while charging or jumping, and `update` moves it to the body's position scaled by
	 * 8.
	 */
	private final ParticleEffect angryPE;
	/**
	 * Damaging sensor 0.4 below centre; its filter is swapped by `enableHitbox`/`disableHitbox`,
	 * so it only hurts during a jump.
	 */
	private final Fixture hitbox;
	private final FixtureGroundContactHandler groundSensorCB;

	public Stomper(StomperData data) {
		super(data, null);
		setRepresentation(new StomperRepresentation());
		this.angryPE = SL.get(ParticleManager.class).add("stomperAngry1", data.position.x, data.position.y, new ParticleManager.RemoveChecker() {
			@Override
			public boolean shouldRemove() {
				return dead;
			}
		}, new ParticleManager.PauseChecker() {
			@Override
			public boolean isPaused() {
				return !sm.isActive("charging") && !sm.isActive("jumping");
			}
		});
		// Collides only with solids; dying turns it into a sensor so the corpse falls through the
		// level.
		Fixture main = Box2DUtils.createCircleFixture(body, 0.5f, 1f, 1f, FC.Enemy, new FC[]{FC.Solid}, false, this);
		
		this.hitbox = Box2DUtils.createCircleFixture(this.body, 0.5f, new Vector2(0,-0.4f), 0f, 0f, FC.Enemy, new FC[0], true, this);
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(this.hitbox, IHitCB.class) {
			@Override
			public void onBegin(Contact c, Fixture posFixture, Fixture otherFixture, IHitCB e) {
				super.onBegin(c, posFixture, otherFixture, e);
				// Hands the receiver a new copy of the position and a force of 10.
				e.hit(new Vector2(data.position), 10f);
			}
			@Override
			public boolean removeMe() {
				return dead;
			}
		});
		
		// Hit sensor for fluid contacts
		Box2DUtils.createCircleFixture(body, 0.50f, new Vector2(0,-0.4f), 0f, 0f, FC.Enemy, new FC[]{FC.Fluid}, true, new IHitCB() {
			@Override
			public void hit(Vector2 fromPosition, float force) {
				smHit.setState("hit", true);
			}
			@Override
			public Entity<?> getEntity() {
				return Stomper.this;
			}
			@Override
			public boolean canBeHit() {
				return true;
			}
		});
		
		// Boomerang hitting
		Box2DUtils.createCircleFixture(body, 0.7f, new Vector2(0,-0.4f), 1f, 1f, FC.Enemy, new FC[]{FC.Boomerang, FC.Hero}, true, new IBoomerangTarget() {
			// A single vector reused for every `getPosition` call, so callers get the same
			// instance each time.
			private final Vector2 targetPos = new Vector2();
			@Override
			public Vector2 getPosition() {
				targetPos.set(data.position.x, data.position.y - 0.4f);
				return targetPos;
			}

			@Override
			public void hit(Boomerang b) {
				smHit.setState("hit", true);
			}

			@Override
			public boolean isAimableAt(Vector2 fromPosition) {
				// The stomper cannot be targeted while hiding or dying.
				return !sm.isActive("dying") && !sm.isActive("hiding");
			}
		});
		
		// Zeroes velocity every step and moves to charging once it is grounded, has a prey and
		// gets a non-null jump vector.
		this.sm.addState("hiding", new StateMachine.BaseState() {
			@Override
			public String update(float dTime) {
				body.setLinearVelocity(0,0);
				if ( groundSensorCB.isHitting() && prey != null ) {
					Vector2 v = getJumpVector2(prey, true);
					if ( v != null ) {
						return "charging";
					}
				}
				return null;
			}
		});
		// The 0.4 s timer advances only while grounded with a prey; losing either resets it and
		// falls back to hiding.
		this.sm.addState("charging", new StateMachine.BaseState() {
			private final Timer chargeTimer = new Timer(0.4f);
			@Override
			protected float percentageFinished() {
				return this.chargeTimer.percentageFinished();
			}
			@Override
			public String update(float dTime) {
				if ( groundSensorCB.isHitting() && prey != null ) {
					this.chargeTimer.update(dTime);
					body.setLinearVelocity(0,0);
					if ( this.chargeTimer.isFinished() ) {
						// A non-null vector launches the jump, and null goes back to hiding; the
						// timer is reset on both paths so the next charge starts from zero.
						Vector2 v = getJumpVector2(prey, true);
						if ( v != null ) {
							body.setLinearVelocity(v);
							this.chargeTimer.reset();
							return "jumping";
						} else { 
							this.chargeTimer.reset();
							return "hiding"; 
						}
					}
				} else {
					this.chargeTimer.reset();
					return "hiding";
				}
				return null;
			}
		});
		// `onEnter` turns on the hitbox and gravity, and `onLeave` turns both off again whatever
		// the next state is.
		this.sm.addState("jumping", new StateMachine.BaseState() {
			private final Timer minJumpTimer = new Timer(0.5f);
			@Override
			public void onEnter(Object payload) {
				hasJumped = true;
				SL.get(ParticleManager.class).add("stomperCharge1", data.position.x, data.position.y);
				SoundManager.playSound("stomper/jump", 0.5f, data.position);
				enableHitbox();
				body.setGravityScale(GRAVITY_SCALE);
				this.minJumpTimer.reset();
			}
			@Override
			public void onLeave() {
				disableHitbox();
				body.setGravityScale(0f);
			}
			@Override
			public String update(float dTime) {
				this.minJumpTimer.update(dTime);
				// The 0.5 s minimum keeps the ground contact still present at takeoff from ending
				// the jump at once.
				if ( this.minJumpTimer.isFinished() && groundSensorCB.isHitting() ) {
					body.setLinearVelocity(0,0);
					return "afterJump";
				}
				return null;
			}
		});
		// Zero duration, so it hands over to charging right away while holding still; the
		// representation uses it to stop the spike spin.
		this.sm.addState("afterJump", new StateMachine.TimedState(0f, "charging") {
			@Override
			public String onUpdate(float dTime) {
				body.setLinearVelocity(0,0);
				return null;
			}
		});
		
		// Lasts 3 s and then moves to dead, which sets `dead` and so removes the handlers and the
		// angry particle effect.
		this.sm.addState("dying", new StateMachine.TimedState(3f, "dead") {
			private boolean spawnedChunks = false;
			@Override
			public void onEnter(Object payload) {
				main.setSensor(true);
				body.setGravityScale(1f);
				
				SoundManager.playSound("stomper/die", 0.5f, data.position);
			}
			@Override
			public String onUpdate(float dTime) {
				// Spawns four spike chunks once, on the first update. Chunk i sits at angle i·π/2
				// ±0.2 rad, 0.7 out from a point 0.4 below centre. Its velocity is the body's plus
				// 2 units at right angles to that angle, so i=0 gets about +2 in y.
				if ( !this.spawnedChunks ) {
					Vector2 vel = new Vector2(body.getLinearVelocity());
					for ( int i = 0; i < 4; i++ ) {
						float dir = i*(float)Math.PI/2f + MathUtils.randomFloat(-0.2f, 0.2f);
						Vector2 pos = MathUtils.offsetVector2(data.position, (float)Math.cos(dir)*0.7f, (float)Math.sin(dir)*0.7f - 0.4f);
						Vector2 sVel = MathUtils.offsetVector2(vel, 2f * (float)Math.cos(dir + Math.PI/2f), 2f* (float)Math.sin(dir + Math.PI/2f));
						SL.get(EntityAssembler.class).assemble(new CircularChunk.CircularChunkData(pos, sVel, 5f, TextureLoader.loadPacked("entities", "stomperSpike"), 0.2f, dir, MathUtils.randomFloat(-0.1f, 0.1f)));
					}
					this.spawnedChunks = true;
				}
				return null;
			}
		});
		this.sm.addState("dead", new StateMachine.BaseState() {
			@Override
			public void onEnter(Object payload) {
				dead = true;
			}
		});
		
		this.sm.setState("hiding");
		
		this.smHit.addState("noHit", new StateMachine.BaseState(), true);
		// Each hit costs one hitpoint on entry, and the 0.5 s duration drives the draw fade.
		this.smHit.addState("hit", new StateMachine.TimedState(0.5f, "noHit") {
			@Override
			public void onEnter(Object payload) {
				hitpoints--;
				if ( hitpoints <= 0 ) {
					sm.setState("dying");
				}
			}
		});
		
		// Slightly larger than the main circle and raised 0.2, so it overlaps solids just beneath
		// the body and reports ground contact.
		Fixture groundSensor = Box2DUtils.createCircleFixture(this.body, 0.55f, new Vector2(0,-0.2f), 0, 0, FC.Enemy, new FC[]{FC.Solid}, true, null);
		this.groundSensorCB = SL.get(Simulator.class).getContactListener().addHandler(new FixtureGroundContactHandler(groundSensor) {
			@Override
			public boolean removeMe() {
				return dead;
			}
		});
		
		// Radius 8 sensor masked to heroes and wisps; its handler is typed to Hero and only ever
		// assigns `prey`.
		Fixture preySensor = Box2DUtils.createCircleFixture(body, 8f, new Vector2(), 0f, 0f, FC.Enemy, new FC[]{FC.Hero, FC.Wisp}, true, null);
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(preySensor, Hero.class) {
			@Override
			public void onBegin(Contact c, Fixture posFixture, Fixture otherFixture, Hero e) {
				super.onBegin(c, posFixture, otherFixture, e);
				prey = e;
			}
			@Override
			public boolean removeMe() {
				return dead;
			}
		});
	}
	
	private void disableHitbox() {
		Filter filter = new Filter();
		// A zero mask makes the hitbox collide with nothing.
		filter.maskBits = 0;
		this.hitbox.setFilterData(filter);
	}

	private void enableHitbox() {
		Filter filter = new Filter();
		filter.categoryBits = Box2DUtils.getCategory(FC.Enemy);
		// Restores the Enemy category with a Hero/Wisp mask so jump contacts reach the hit
		// handler.
		filter.maskBits = Box2DUtils.getMask(new FC[]{FC.Hero, FC.Wisp});
		this.hitbox.setFilterData(filter);
	}

	/**
	 * Aims from `findThrowAngle`, or with `allowPartial` from the straight line to the prey, when
	 * that gives NaN. Either angle is clamped to π/2 ±0.4 rad and launched at speed 14. Example:
	 * prey far right at the same height gives atan2 0, clamped to 1.1708, so v ≈ (5.45, 12.89).
	 * Null comes back only when the angle is NaN and `allowPartial` is false.
	 */
	private Vector2 getJumpVector2(Entity<?> prey, boolean allowPartial) {
		float dx = prey.getPosition().x - d.position.x;
		float dy = prey.getPosition().y - d.position.y;
		float angle = MathUtils.findThrowAngle(THROW_VELOCITY3, dx, dy, 16.1f);
		float velocity = 14f;
		Vector2 vector;
		if ( !Float.isNaN(angle) ) {
			angle = MathUtils.clamp(angle, 1.1707964f, 1.9707963f);
			float vx = (float)Math.cos(angle) * velocity;
			float vy = (float)Math.sin(angle) * velocity;
			vector = new Vector2(vx, vy);
		} else if ( allowPartial ) {
			angle = MathUtils.clamp((float)Math.atan2(dy, dx), 1.1707964f, 1.9707963f);
			float vx = (float)Math.cos(angle) * velocity;
			float vy = (float)Math.sin(angle) * velocity;
			vector = new Vector2(vx, vy);
		} else {
			vector = null;
		}
		return vector;
	}
	
	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody);
	}
	
	@Override
	public void update(float dTime) {
		// The state machines step after the base update, and the effect then follows the resulting
		// position.
		super.update(dTime);
		this.sm.update(dTime);
		this.smHit.update(dTime);
		this.angryPE.setPosition(d.position.x*8, d.position.y*8);
	}
	
	private class StomperRepresentation extends Representation {
		private final TextureRegion tr = TextureLoader.loadPacked("entities", "stomperBase");
		private final TextureRegion trAngry = TextureLoader.loadPacked("entities", "stomperBaseAngry");
		private final TextureRegion spike = TextureLoader.loadPacked("entities", "stomperSpike");
		private float spikeRot = 0;
		private float stickOutAmount = 0;
		private float rotateSpeed = 0;

		public StomperRepresentation() {
			this.visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
				@Override
				public float getY() {
					return d.position.y;
				}
				@Override
				public float getX() {
					return d.position.x;
				}
			}, 10f, 10f);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			// Pixel-space corner of the base sprite; spikes are drawn around it offset by 6.
			float px = getPP(d.position.x, -6.5f);
			float py = getPP(d.position.y, -9f);
			// While dying, only the base draw runs, since the spikes fly off as chunks.
			if ( sm.isActive("dying") ) {
				return;
			}
			// Eight spikes 45° apart, all turned by `spikeRot`, pushed out by `stickOutAmount`.
			for ( int i = 0; i < 8; i++ ) {
				float dir = spikeRot + i * (float)Math.PI/4f;
				float x = px + 6;
				float y = py + 6;
				// Shifts the whole ring a quarter unit against the current rotation.
				x -= (float)Math.cos(spikeRot) / 4;
				y -= (float)Math.sin(spikeRot) / 4;
				x += (float)Math.cos(dir) * stickOutAmount;
				y += (float)Math.sin(dir) * stickOutAmount;
				DrawUtils.draw(sb, spike, x, y, dir);
			}
			if ( smHit.isActive("hit") ) {
				// During a hit the batch restarts with a flash value fading from 1 to 0 over the
				// hit state.
				sb.end();
				sb.beginWith(1f-smHit.percentageFinished(), 1);
			}
			if ( sm.isActive("hiding") ) {
				DrawUtils.draw(sb, tr, px, py);
			} else {
				float redComponent = 1;
				// Outside the first charge the body is pure red (1,0,0); halfway through the first
				// charge it is (1,0.5,0.5).
				if ( sm.isActive("charging") && !hasJumped ) {
					redComponent = sm.percentageFinished();
				}
				sb.setColor(1, 1-redComponent, 1-redComponent, 1);
				DrawUtils.draw(sb, trAngry, px, py);
				sb.setColor(Color.WHITE);
			}
			if ( smHit.isActive("hit") ) {
				sb.endWith();
				sb.begin();
			}
		}
		@Override
		public void update(float dTime) {
			super.update(dTime);
			if ( sm.isActive("jumping") ) {
				// The spin is 15 rad/s in the air and stops on landing; otherwise it decays by 1
				// rad/s each second toward zero.
				this.rotateSpeed = 15f;
			} else if ( sm.isActive("afterJump")) {
				this.rotateSpeed = 0f;
			} else {
				this.rotateSpeed = Math.max(0, this.rotateSpeed - 1f * dTime);
			}
			this.spikeRot += this.rotateSpeed*dTime;
			// Outside hiding the spikes extend 5 units, scaled by charge progress before the first
			// jump; while hiding they keep their last length.
			if ( !sm.isActive("hiding") ) {
				this.stickOutAmount = 5f;
				if ( sm.isActive("charging") && !hasJumped ) {
					this.stickOutAmount *= sm.percentageFinished();
				}
			}
		}
	}
	
	public static class StomperData extends EntityData {
		/**
		 * Simple XML annotations bind the position element and `sid` attribute when the data is
		 * read.
		 */
		public StomperData(@Element(name="position")Vector2 position, @Attribute(name="sid")long sid) {
			super(position, sid);
		}
	}

	@Override
	public boolean isDead() {
		// True only after dying's 3 s timer has passed into dead.
		return this.sm.isActive("dead");
	}
}
