/*
 * Drives a crushing stone on a kinematic body through a four-step cycle: it waits at its spawn
 * height, drops when the hero enters a separate static sensor box, rests at lowY for 1.4 seconds,
 * then is pulled back up and waits again. Motion comes only from velocities set in update, each
 * capped so the body stops on its target height rather than passing it. The contact handler and
 * update share the preyFound flag, and the drawing code reads the state to choose the base
 * animation and to draw the rope only while the stone is away from rest. It also offers a short
 * rail on its top and moves its sensor and floor height along with itself.
 */
package entities.enemies;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.hero.Hero;

import java.util.LinkedList;
import java.util.List;

import music.SoundManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import rail.Rail;
import rail.RailManager;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;
import utils.Timer;

public class FallingStone extends Entity<FallingStone.FallingStoneData> {
	public static class FallingStoneData extends EntityData {
		@Element
		private final Vector2 sensorPosition = new Vector2();
		
		@Element
		private final Vector2 sensorSize = new Vector2();
		
		/**
		 * The low point that the stone will fall to.
		 */
		@Attribute
		private float lowY;
		
		/**
		 * The high point that the stone will pull itself up to when it needs to get back into place.
		 */
		private final float highY;
		
		public FallingStoneData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid, @Element(name = "sensorSize") Vector2 sensorSize, @Element(name = "sensorPosition") Vector2 sensorPosition, @Attribute(name = "lowY") float lowY) {
			super(position, sid);
			
			this.sensorPosition.set(sensorPosition);
			this.sensorSize.set(sensorSize);
			this.lowY = lowY;
			// The top height is the spawn y and is not stored as an attribute, so it is always
			// rebuilt from the position passed to this constructor.
			highY = position.y;
		}
	}
	
	private enum State {
		Waiting,
		OnGround,
		Falling,
		PullingUp
	}
	
	private static final float FALL_ACCEL = 25.0f;
	
	private static final float PULL_UP_VEL = 2.0f;
	
	/**
	 * Set by the sensor contact handler and read by update; it stays true while any hero contact
	 * with the sensor remains.
	 */
	protected boolean preyFound;
	
	private State state = State.Waiting;
	
	private final Timer onGroundTimer = new Timer(1.4f);
	
	private float fallVel = 0.0f;
	
	private final Body preySensorBody;
	
	public FallingStone(FallingStoneData data) {
		super(data, null);
		
		setRepresentation(new FallingStoneRepresentation());
		
		Box2DUtils.createPolygonFixture(body, 2.0f, 2.0f, new Vector2(), 100.0f, 0.0f, FC.Neutral, new FC[] {
			FC.Hero,
			FC.Enemy,
			FC.Solid,
			FC.Chunk,
			FC.Boomerang
		}, false, this);
		
		preySensorBody = Box2DUtils.createBody(data.sensorPosition, BodyDef.BodyType.StaticBody);
		Fixture preySensor = Box2DUtils.createPolygonFixture(preySensorBody, data.sensorSize.x, data.sensorSize.y, new Vector2(), 0.0f, 0.0f, FC.Enemy, new FC[] {FC.Hero}, true, null);
		// The handler stays registered for the stone's whole life because removeMe always returns
		// false, and it only reacts to hero contacts with the prey sensor.
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(preySensor, Hero.class) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b, Hero e) {
				super.onBegin(c, a, b, e);
				
				preyFound = true;
			}
			
			@Override
			public void onEnd(Contact c, Fixture a, Fixture b, Hero e) {
				super.onEnd(c, a, b, e);
				
				// Clearing only when no contact is left keeps preyFound true if the hero still
				// touches the sensor through another fixture.
				if(!isHitting()) {
					preyFound = false;
				}
			}
			
			@Override
			public boolean removeMe() {
				return false;
			}
		});
	}
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		
		if(state == State.Waiting) {
			body.setLinearVelocity(0.0f, 0.0f);
			
			if(preyFound) {
				state = State.Falling;
				fallVel = 3.0f; // Initial fall speed when we start falling
			}
		} else if(state == State.OnGround) {
			body.setLinearVelocity(0.0f, 0.0f);
			
			onGroundTimer.update(dTime);
			if(onGroundTimer.isFinished()) {
				state = State.PullingUp;
			}
		} else if(state == State.Falling) {
			fallVel += FALL_ACCEL * dTime;
			
			float y = d.position.y;
			
			// Dividing the remaining height by dTime gives the speed that lands exactly on lowY
			// this step, and taking the smaller of that and fallVel prevents overshoot; e.g.
			// y=1.05, lowY=1, dTime=0.02 gives 2.5, used in place of a larger fallVel. Once y is
			// at or below lowY the else branch runs instead.
			float dist = (y - d.lowY) / dTime;
			if(dist > 0.0f) {
				float vel = Math.min(dist, fallVel);
				body.setLinearVelocity(0.0f, -vel);
			} else {
				onGroundTimer.reset();
				
				fallVel = 0.0f;
				state = State.OnGround;
				// The body is snapped onto lowY and stopped so any small overshoot does not carry
				// into the resting phase.
				body.setTransform(d.position.x, d.lowY, 0.0f);
				body.setLinearVelocity(0.0f, 0.0f);
				
				SL.get(ParticleManager.class).add("fallingStoneSmash1", d.position.x, d.position.y - 0.9f);
				SoundManager.playSound("fallingStone1", 1.0f, d.position);
			}
			
		} else if(state == State.PullingUp) {
			float y = d.position.y;
			
			// Same capping as the fall, but with a fixed climb speed of 2.0; reaching highY
			// returns to Waiting, where the sensor can trigger a new drop.
			float dist = (d.highY - y) / dTime;
			if(dist > 0.0f) {
				float vel = Math.min(dist, PULL_UP_VEL);
				body.setLinearVelocity(0.0f, vel);
			} else {
				state = State.Waiting;
			}
		}
	}
	
	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody);
	}
	
	@Override
	public void destroy(boolean silent) {
		super.destroy(silent);
		
		SL.get(Simulator.class).destroyBody(preySensorBody, silent);
	}
	
	@Override
	public boolean isDead() {
		return false;
	}
	
	/**
	 * The rail's two points lie one unit above the stone's centre and are tied to its body, so the
	 * rail follows the stone as it falls and rises.
	 */
	public RailManager.RailCandidate createRC() {
		List<Vector2> l = new LinkedList<Vector2>();
		// We create a rail 1 unit on either side
		l.add(new Vector2(d.position.x - 1.0f, d.position.y + 1.0f));
		l.add(new Vector2(d.position.x + 1.0f, d.position.y + 1.0f));
		return SL.get(RailManager.class).new RailCandidate(l, body, d.position, true, true, Rail.Surface.Grass, null, null);
	}
	
	@Override
	public void move_(float dx, float dy) {
		// The sensor and the floor height move by the same offset as the stone so the trigger area
		// and drop distance keep their place relative to it.
		super.move_(dx, dy);
		
		d.sensorPosition.add(dx, dy);
		preySensorBody.setTransform(d.sensorPosition, 0.0f);
		
		d.lowY += dy;
	}
	
	private class FallingStoneRepresentation extends Representation {
		private final Vector2 highPosition = new Vector2();
		
		private final TextureRegion stone;
		
		private final Animator base;
		
		private final TextureRegion rope;
		
		public FallingStoneRepresentation() {
			stone = TextureLoader.loadPacked("entities", "fallingStone");
			
			base = new Animator();
			
			rope = TextureLoader.loadPacked("entities", "fallingStoneRope");
			
			// The visible area is 3 wide and spans the whole travel range plus 2, so the stone,
			// rope and base stay drawable at any height.
			visualArea = new StaticVisualArea(d.position, 3.0f, (d.highY - d.lowY) + 2.0f);
			
			highPosition.set(d.position.x, d.highY);
		}
		
		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			
			base.draw(sb, getPP(highPosition.x, 0.0f), getPP(highPosition.y, 8.0f));
		}
		
		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
						
			DrawUtils.draw(sb, stone, getPP(d.position.x, -8.0f), getPP(d.position.y, -9.0f));
			
			if(state != State.Waiting) {
				
				float dist = d.highY - d.position.y;
				// The rope is drawn in pieces spaced 4 apart along the distance below highY; e.g.
				// dist 1.3 gives ceil(10.4/4) = 3 pieces at offsets 7, 11 and 15.
				int num = (int)Math.ceil((8.0f * dist) / 4.0f);
				for(int i = 0 ; i < num ; i++) {
					DrawUtils.draw(sb, rope, getPP(d.position.x, -2.0f), getPP(d.position.y, (i * 4) + 7));
				}
			}
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			
			if(state == State.Falling) {
				base.set("fallingStoneBaseFalling");
			} else if(state == State.PullingUp) {
				base.set("fallingStoneBasePulling");
			} else {
				base.set("fallingStoneBaseIdle");
			}

			base.update(dTime);
		}
	}
}
