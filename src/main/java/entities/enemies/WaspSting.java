/*
 * A projectile spawned by the wasp that moves in a straight line at a fixed speed along the angle
 * in its data. It stops and fades out when it touches solid ground, and damages a hero it touches
 * while still flying. Two tiny sensors report ground and hero contacts, and their handlers move
 * the state machine between flying, stopped, exploding and dead. Both handlers ask to be removed
 * once the state is "dead", which is also what isDead reports, and the drawing reads the same
 * machine to fade the sprite.
 */
package entities.enemies;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.IHitCB;

import physics.FixtureFixtureContactHandler;
import physics.FixtureGroundContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.TextureLoader;

public class WaspSting extends Entity<WaspSting.WaspStingData> {
	/**
	 * Speed in world units per second; an angle of 0 gives a velocity of (8, 0) and an angle of
	 * π/2 gives (0, 8).
	 */
	private final float SPEED = 8;
	private final StateMachine sm = new StateMachine();
	
	public static class WaspStingData extends EntityData {
		private final float dir;
		
		public WaspStingData(Vector2 position, float dir) {
			super(position, 0);
			this.dir = dir;
		}
	}
	
	public WaspSting(WaspStingData data) {
		super(data, null);
		setRepresentation(new WaspStingRepresentation());
		sm.addState("flying", new StateMachine.BaseState());
		// On landing the sting is frozen in place, lingers for 2 s while fading, then becomes
		// dead.
		sm.addState("stopped", new StateMachine.TimedState(2.0f, "dead") {
			@Override public void onEnter(Object payload) {
				body.setLinearVelocity(0, 0);
			}
		});
		sm.addState("dead", new StateMachine.BaseState());
		// A zero-length timed state, so a sting that hit a hero becomes dead on the following
		// update without lingering.
		sm.addState("exploding", new StateMachine.TimedState(0.0f, "dead"));
		sm.setState("flying");
		
		// add fixtures
		Fixture groundSensor = Box2DUtils.createCircleFixture(body, 0.1f, new Vector2(), 0, 0, FC.Enemy, new FC[] { FC.Solid }, true, this);
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureGroundContactHandler(groundSensor) {
			@Override public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB) {
				super.onBegin(contact, fixtureA, fixtureB);
				// Only a flying sting stops, so ground contact after it has exploded or stopped
				// changes nothing.
				if (sm.isActive("flying")) sm.setState("stopped");
			}
			@Override public boolean removeMe() {
				return sm.isActive("dead");
			}
		});
		Fixture heroSensor = Box2DUtils.createCircleFixture(body, 0.1f, new Vector2(), 0, 0, FC.Enemy, new FC[] { FC.Hero }, true, this);
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(heroSensor, IHitCB.class) {
			@Override public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB, IHitCB entity) {
				super.onBegin(contact, fixtureA, fixtureB, entity);
				// Requiring the "flying" state means a sting damages at most once and never after
				// landing, because a hit immediately moves it to "exploding".
				if (entity.canBeHit() && sm.isActive("flying")) {
					sm.setState("exploding");
					entity.hit(new Vector2(data.position), 2);
				}
			}
			@Override public boolean removeMe() {
				return sm.isActive("dead");
			}
		});
		
		// set initial direction
		body.setLinearVelocity((float)Math.cos(data.dir) * SPEED, (float)Math.sin(data.dir) * SPEED);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		sm.update(dTime);
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 0, true);
	}

	@Override
	public boolean isDead() {
		return sm.isActive("dead");
	}
	
	private class WaspStingRepresentation extends Representation {
		private final TextureRegion base = TextureLoader.loadPacked("entities", "waspSting");
		
		public WaspStingRepresentation() {
			visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
				@Override public float getY() {
					return d.position.y;
				}
				@Override public float getX() {
					return d.position.x;
				}
			}, 1, 1);
		}

		@Override public void draw(MySpriteBatch batch, Camera camera) {
			super.draw(batch, camera);
			float fading = 1;
			if (sm.isActive("stopped")) {
				// Alpha follows the stop timer, for example 0.5 halfway through the 2 s "stopped"
				// state.
				fading = 1.0f - sm.percentageFinished();
			}
			else if (sm.isActive("dead")) {
				fading = 0;
			}
			if (fading < 1) batch.setColor(1, 1, 1, fading);
			// The texture is drawn rotated by the flight angle plus π/4 (0.7853982), centred by
			// the -1 offsets.
			DrawUtils.draw(batch, base, getPP(d.position.x, -1), getPP(d.position.y, -1), d.dir + 0.7853982f);
			// Restoring white keeps the alpha from leaking into sprites drawn after this one.
			if (fading < 1) batch.setColor(Color.WHITE);
		}
		
		@Override public void update(float dTime) {
			super.update(dTime);
		}
	}
}
