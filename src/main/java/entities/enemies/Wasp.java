/*
 * A flying enemy that patrols back and forth along its checkpoints by pushing its physics body
 * with force. It fires a sting at anything inside a wide sensor and dies after two boomerang hits.
 * Three circle fixtures feed it: a small one that hits heroes or worms on contact, a larger one
 * that takes boomerang hits, and a wide sensor whose handler drives the switch from flying to
 * attacking. The main state machine runs the behaviour, a second one times the hit flash, and the
 * representation reads both plus the hitpoints to pick animation and blending.
 */
package entities.enemies;

import camera.Camera;
import camera.IAttractingEntity;
import camera.IAttractor;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.IHitCB;
import entities.advancedWalker.AdvancedWalker;
import entities.factories.EntityAssembler;
import entities.hero.Boomerang;
import entities.hero.IBoomerangTarget;

import java.util.ArrayList;
import java.util.List;

import music.SoundManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;
import utils.StateMachine;

public class Wasp extends Entity<Wasp.WaspData> implements IAttractingEntity {
	private boolean dead = false;
	private boolean facingRight = false;
	private final StateMachine sm = new StateMachine();
	private final StateMachine smHit = new StateMachine();
	/**
	 * Two boomerang hits kill the wasp; at one hitpoint it pushes harder, fires sooner, bobs
	 * faster and switches to the "Red" animations.
	 */
	private int hitpoints = 2;
	/**
	 * Index into the checkpoint array, walked in ping-pong order together with targetingUp.
	 */
	private int targetIndex = 0;
	private boolean targetingUp = true;
	private final FixtureFixtureContactHandler<IHitCB> sensorCH;
	
	public static class WaspData extends AdvancedWalker.AdvancedWalkerData {
		@ElementArray private final Vector2 checkpoints[];
		
		public WaspData(@Element(name="position") Vector2 position, @Attribute(name="sid") long sid, @ElementArray(name="checkpoints") Vector2 checkpoints[]) {
			super(position, sid);
			this.checkpoints = checkpoints;
		}
	}
	
	public Wasp(WaspData data) {
		super(data, null);
		setRepresentation(new WaspRepresentation());
		Fixture main = Box2DUtils.createCircleFixture(body, 0.4f, 1, 1, FC.Enemy, new FC[] { FC.Hero, FC.Worm }, true, this);
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(main, IHitCB.class) {
			@Override
			public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB, IHitCB entity) {
				super.onBegin(contact, fixtureA, fixtureB, entity);
				// On first contact with a hero or worm, the struck entity gets a fresh copy of the
				// wasp's position (so it cannot alter the wasp's own vector) and the value 10.
				entity.hit(new Vector2(data.position), 10);
			}
			@Override
			public boolean removeMe() {
				return dead;
			}
		});
		Box2DUtils.createCircleFixture(body, 0.7f, new Vector2(0, 0), 1, 1, FC.Enemy, new FC[] { FC.Boomerang, FC.Hero }, true, new IBoomerangTarget() {
			@Override
			public void hit(Boomerang boomerang) {
				// Each boomerang hit restarts the 0.5 s flash state; the second hit sends the main
				// machine to "dying", which passes to "dead" after 0.01 s.
				smHit.setState("hit", true);
				hitpoints--;
				if (hitpoints <= 0) {
					sm.setState("dying");
				}
				else if (hitpoints == 1) {
					SoundManager.playSound("wasp/goesRed", 0.5f, data.position);
				}
			}
			@Override
			public boolean isAimableAt(Vector2 fromPosition) {
				return true;
			}
			@Override
			public Vector2 getPosition() {
				return data.position;
			}
		});
		sm.addState("flying", new StateMachine.BaseState() {
			@Override public String update(float dTime) {
				Vector2 curTarget = data.checkpoints[targetIndex];
				body.setLinearDamping(2.8f);
				// The push is 5000 once wounded, otherwise 3000, with damping reapplied every
				// frame to keep the speed bounded.
				boolean reached = Box2DUtils.moveByForce(body, curTarget, (hitpoints == 1 ? 5000 : 3000), dTime, 0.3f);
				facingRight = (curTarget.x > data.position.x);
				if (reached) {
					// Ping-pong example with three checkpoints: indices go 0, 1, 2; the step to 3
					// overshoots and becomes 1 heading down, then 0; the step to -1 becomes 1
					// heading up again.
					if (targetingUp) {
						targetIndex++;
						if (targetIndex >= data.checkpoints.length) {
							targetIndex -= 2;
							targetingUp = false;
						}
					}
					else {
						targetIndex--;
						if (targetIndex < 0) {
							targetIndex += 2;
							targetingUp = true;
						}
					}
				}
				
				// Anything currently inside the wide sensor starts the attack windup; otherwise
				// the wasp keeps patrolling.
				return (sensorCH.isHitting() ? "preAttack" : null);
			}
		});
		// A 0.3 s windup before the shot, during which the "waspStop" animation plays.
		sm.addState("preAttack", new StateMachine.TimedState(0.3f, "attacking"));
		sm.addState("attacking", new StateMachine.BaseState() {
			private float timer = 1.3f;
			private boolean attacked = false;
			@Override public void onEnter(Object payload) {
				// The timer is reset on every entry because the state hands control back to itself
				// to fire repeatedly, so a full-health wasp shoots every 1.5 s and a wounded one
				// every 1.0 s while a target stays in range.
				timer = (hitpoints == 1 ? 1.0f : 1.5f);
				if (sensorCH.isHitting()) {
					IHitCB target = sensorCH.getFirstHit();
					facingRight = (target.getEntity().getPosition().x > data.position.x);
					float dir = (float)Math.atan2(target.getEntity().getPosition().y - data.position.y, target.getEntity().getPosition().x - data.position.x);
					// The sting starts 0.7 below the wasp's centre and flies along the atan2 angle
					// in radians toward the target; for a target straight to the right the angle
					// is 0.
					SL.get(EntityAssembler.class).assemble(new WaspSting.WaspStingData(new Vector2(data.position.x, data.position.y - 0.7f), dir));
					attacked = true;
				}
				else {
					attacked = false;
				}
			}
			@Override public String update(float dTime) {
				// If the target left during the windup, no sting was fired and the wasp goes
				// through the 0.3 s "postAttack" state back to flying.
				if (!attacked) {
					return "postAttack";
				}
				if (timer <= 0) {
					return "attacking";
				}
				timer -= dTime;
				return null;
			}
		});
		sm.addState("postAttack", new StateMachine.TimedState(0.3f, "flying"));
		sm.addState("dying", new StateMachine.TimedState(0.01f, "dead"));
		sm.addState("dead", new StateMachine.BaseState() {
			@Override public void onEnter(Object payload) {
				dead = true;
			}
		});
		sm.setState("flying");
		smHit.addState("noHit", new StateMachine.BaseState(), true);
		smHit.addState("hit", new StateMachine.TimedState(0.5f, "noHit"));
		
		// The states above read sensorCH only when they update, so assigning it last in the
		// constructor is enough as long as it happens before the first update.
		Fixture sensor = Box2DUtils.createCircleFixture(body, 10.4f, 1, 1, FC.Enemy, new FC[] { FC.Hero, FC.Worm }, true, this);
		sensorCH = SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(sensor, IHitCB.class) {
			@Override public boolean removeMe() {
				return dead;
			}
		});
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		// The flash machine is stepped first, so a hit registered by contact callbacks is already
		// timing when the behaviour machine runs.
		smHit.update(dTime);
		sm.update(dTime);
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 0, true);
	}

	@Override
	public boolean isDead() {
		return dead;
	}
	
	private class WaspRepresentation extends Representation {
		private final Animator animator = new Animator();
		private float hover = 0;
		
		public WaspRepresentation() {
			visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
				@Override public float getY() {
					return d.position.y;
				}
				@Override public float getX() {
					return d.position.x;
				}
			}, 3, 3);
		}

		@Override
		public void draw(MySpriteBatch batch, Camera camera) {
			super.draw(batch, camera);
			float hover = this.hover;
			// Vertical bobbing from a cosine of elapsed time, frequency 10 when wounded and 7
			// otherwise, added to the sprite offset of 2.
			float dy = (float)Math.cos((hitpoints == 1 ? 10 : 7) * hover);
			float px = getPP(d.position.x, 0);
			float py = getPP(d.position.y, 2 + dy);
			if (smHit.isActive("hit")) {
				// Blended drawing needs its own batch pass, so the normal batch is ended before it
				// and restarted after it; the first value falls from 1 to 0 as the hit state runs
				// out.
				batch.end();
				batch.beginWith(1.0f - smHit.percentageFinished(), 1.0f);
					animator.draw(batch, px, py, !facingRight);
				batch.endWith();
				batch.begin();
			}
			else {
				animator.draw(batch, px, py, !facingRight);
			}
		}
		
		@Override public void update(float dTime) {
			super.update(dTime);
			String suffix = "";
			// Animation names are built from a base name plus "Red" at one hitpoint, for example
			// "waspFlyingRed".
			if (hitpoints == 1) suffix = "Red";
			if (sm.isActive("attacking") || sm.isActive("preAttack")) {
				animator.set("waspStop" + suffix);
			}
			else if (sm.isActive("postAttack")) {
				animator.set("waspStart" + suffix);
			}
			else {
				animator.set("waspFlying" + suffix);
			}
			animator.update(dTime);
			hover += dTime;
		}
	}

	@Override
	public List<IAttractor> getAttractors() {
		// A single camera attractor that follows the wasp's position while it is alive, with near
		// 0 and far 7.
		return new ArrayList<IAttractor>() {{
			add(new IAttractor() {
				@Override public boolean isActive() {
					return !dead;
				}
				
				@Override public Vector2 getPosition() {
					return d.position;
				}
				
				@Override public float getNear() {
					return 0.0f;
				}
				
				@Override public float getFar() {
					return 7.0f;
				}
			});
		}};
	}
}
