/*
 * A movable platform that travels in a straight line between two endpoints while a hero stands on
 * it. moveForward, moveBackward and letGo only set a Movement state. Each update turns that state
 * into a kinematic body velocity and starts or stops a looping sound. The representation reads the
 * same state and speed to animate the rope. A hero counts as able to act on the platform only when
 * it touches a small fixture above the platform's centre while standing on ground higher than the
 * platform.
 */
package entities;

import static java.lang.Math.PI;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Hero;

import java.util.LinkedList;
import java.util.List;

import music.SoundManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import rail.Rail;
import rail.RailManager;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DFM;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.RepeatedNinePatch;
import utils.ShapeDrawer;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class HandElevator extends Entity<HandElevator.HandElevatorData> {
	private static final float HEIGHT = 0.2f;
	private static final float FALL_SPEED = 1;
	private static final float MOVEMENT_SPEED = 3;

	/**
	 * Persisted layout of an elevator; the horizontal flag is not serialized but recomputed from
	 * start and end on every construction.
	 */
	public static class HandElevatorData extends EntityData {
		@Element private final Vector2 start, end;
		private final boolean horizontal;
		
		@Attribute private final float width;
		
		public HandElevatorData(@Element(name="position") Vector2 position, @Attribute(name="width") float width, @Element(name="start")Vector2 start, @Element(name="end")Vector2 end, @Attribute(name="sid")long sid) {
			super(position, sid);
			
			// Only an exact match of the two y values makes the path horizontal; any difference,
			// however small, makes it vertical.
			horizontal = Float.compare(start.y, end.y) == 0;
			this.start = new Vector2();
			this.end = new Vector2();
			// Orders the endpoints so start is always the lower coordinate along the path axis,
			// e.g. start (5,2) and end (1,2) become start (1,2) and end (5,2).
			if (horizontal) {
				this.start.set(start.x < end.x ? start : end);
				this.end.set(start.x > end.x ? start : end);
			} else {
				this.start.set(start.y < end.y ? start : end);
				this.end.set(start.y > end.y ? start : end);
			}
			
			this.width = width;
			// Raises the platform to at least the y of the start argument as given, so it never
			// begins below that point.
			this.position.y = max(this.position.y, start.y);
		}
	}
	
	/**
	 * Offered to actors through the contact handler; only a hero that is on the ground and above
	 * the platform's y qualifies.
	 */
	public class HandElevatorActionToken implements IActor.IActionToken {
		public final HandElevator source;

		public HandElevatorActionToken(HandElevator source) {
			this.source = source;
		}

		@Override
		public boolean canBeActedOn(IActor actor) {
			if (actor instanceof Hero && ((Hero)actor).isOnGround() && ((Hero)actor).getPosition().y > d.position.y)
				return true;
			
			return false;
		}
		
	}
	
	private class HandElevatorRepresentation extends Representation {
		private static final float VERTICAL_TOP_PADDING = 12;
		/**
		 * Rope animation whose clip follows the movement state and whose playback rate follows the
		 * current speed.
		 */
		private final Animator rope;
		private final RepeatedNinePatch base, glow;
		private final TextureRegion knob, turn;
		
		public HandElevatorRepresentation() {
			this.rope = new Animator();
			
			base = new RepeatedNinePatch(TextureLoader.loadPacked("entities", "handElevatorBase"), 4, 4, 0, 0);
			glow = new RepeatedNinePatch(TextureLoader.loadPacked("entities", "handElevatorGlow"), 8, 8, 4, 4);
			knob = TextureLoader.loadPacked("entities", "handElevatorKnob");
			turn = TextureLoader.loadPacked("entities", "handElevatorTurn");

			// Bounds cover both endpoints padded by half the width and half the platform height,
			// plus 1.5 extra above the top. For width 2, start (0,0) and end (0,4) this gives x
			// from -1 to 1 and y from -0.1 to 5.6.
			float minX = Float.MAX_VALUE;
			float maxX = -Float.MAX_VALUE;
			float minY = Float.MAX_VALUE;
			float maxY = -Float.MAX_VALUE;
			
			minX = min(minX, d.start.x - d.width / 2); maxX = max(maxX, d.start.x + d.width / 2); minY = min(minY, d.start.y - HEIGHT / 2); maxY = max(maxY, d.start.y + HEIGHT / 2);
			minX = min(minX, d.end.x - d.width / 2); maxX = max(maxX, d.end.x + d.width / 2); minY = min(minY, d.end.y - HEIGHT / 2); maxY = max(maxY, d.end.y + HEIGHT / 2) + 1.5f;
			
			visualArea = new StaticVisualArea((minX+maxX)/2, (minY+maxY)/2, maxX - minX, maxY - minY);
		}
		
		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			float pxs = getPP(d.start.x, 0);
			float pys = getPP(d.start.y, 0);
			
			float pxe = getPP(d.end.x, 0);
			float pye = getPP(d.end.y, VERTICAL_TOP_PADDING);
			
			if (d.horizontal) {
				
				DrawUtils.draw(sb, turn, pxs, pys, (float)PI/2);
			} else {
				DrawUtils.draw(sb, turn, pxs, pys, (float)PI);
				DrawUtils.draw(sb, turn, pxe, pye, 0);
				
				// Rope segments are 4 drawing units tall, at 8 drawing units per world unit (the
				// debug line uses the same scale). A rise of 4 gives (12 + 32) / 4 = 11 segments.
				int n = (int)((VERTICAL_TOP_PADDING + (d.end.y - d.start.y) * 8)/4);
				
				for (int i = 0; i < n; i ++)
					rope.draw(sb, pxs, pys + 1 + i*4);
			}

			base.draw(sb, getPP(d.position.x, 0) - d.width / 2*8, getPP(d.position.y, -1) - 1.6f, d.width * 8, 3);
			
			// The glow's alpha follows the highlight fade, and the batch colour is reset to white
			// afterwards so later sprites are not tinted.
			if (atch.isHighlighted()) {
				sb.setColor(1, 1, 1, atch.getHighlightPercentage());
				glow.draw(sb, getPP(d.position.x, -4) - d.width / 2*8, getPP(d.position.y, -5) - 1.6f, 8 + d.width * 8, 11);
				sb.setColor(Color.WHITE);
			}

			DrawUtils.draw(sb, knob, getPP(d.position.x, -2.5f), getPP(d.position.y, 0));
			
			// Debug overlay of the travel path. The sprite batch is ended before shape drawing,
			// and the batch is handed to ShapeDrawer.end.
			if (DFM.isActive("movingPlatforms")) {
				sb.end();
				ShapeDrawer.begin(c.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.RED);
				
				ShapeDrawer.line(8 * d.start.x, 8 * d.start.y, 8 * d.end.x, d.end.y * 8);
				
				ShapeDrawer.end(sb);
			}
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			// Hold leaves the current clip unchanged. Because playback is scaled by speed, the
			// rope freezes whenever speed is 0.
			if (movement == Movement.Backward || movement == Movement.None)
				rope.set("handElevatorRopeDown");
			else if (movement == Movement.Forward)
				rope.set("handElevatorRopeUp");
			rope.update(dTime * speed);
		}
		
	}
	
	private enum Movement {
		Forward,
		Backward,
		None,
		Hold
	}

	/**
	 * Contact handler for the small upper fixture; it also supplies the highlight state used when
	 * drawing.
	 */
	private final SimpleActionTokenContactHandler atch;
	/**
	 * Written by update and read by the representation to pace the rope animation.
	 */
	private float speed;
	private Movement movement;
	/**
	 * Zero means no loop is playing; any other value is the id needed to stop the loop that is
	 * playing.
	 */
	private long soundID = 0L;
	
	public HandElevator(HandElevatorData data) {
		super(data, null);
		
		this.movement = Movement.None;
		setRepresentation(new HandElevatorRepresentation());
		
		// Solid platform box shifted down by half its height so its top edge sits at the body
		// origin.
		Box2DUtils.createPolygonFixture(this.body, data.width, HEIGHT, new Vector2(0, -HEIGHT/2), 80, 1, FC.Neutral, new FC[] { FC.Neutral }, false, this);
		// Small circle half a unit above the platform, filtered to the hero; this is the fixture
		// the action-token handler watches.
		Fixture f = Box2DUtils.createCircleFixture(body, 0.1f,new Vector2(0,  0.5f), 0, 0, FC.Enemy, new FC[] { FC.Hero }, true, this);
		
		atch = SL.get(Simulator.class).getContactListener().addHandler(
				new SimpleActionTokenContactHandler(f, IActor.class, new HandElevatorActionToken(this)));
		
	}
	
	/**
	 * These setters only change state; the velocity changes on the next update.
	 */
	public void moveForward() {
		movement = Movement.Forward;
	}
	
	public void moveBackward() {
		movement = Movement.Backward;
	}
	
	public void letGo() {
		movement = Movement.None;
	}
	
	@Override
	protected Body createBody(Vector2 position) {
		Body b = Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody, 0, true);
		
		return b;
	}

	@Override
	public boolean isDead() {
		return false;
	}
	
	/**
	 * A two-point rail along the platform's top edge from its left end to its right end, attached
	 * to this body.
	 */
	public RailManager.RailCandidate createRC() {
		List<Vector2> l = new LinkedList<Vector2>();
		l.add(new Vector2(d.position.x - d.width / 2, d.position.y));
		l.add(new Vector2(d.position.x + d.width / 2, d.position.y));
		
		return SL.get(RailManager.class).new RailCandidate(l, body, d.position, true, true, Rail.Surface.Wood, null, null);
	}
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		
		atch.update(dTime);
		
		// Starts the loop once when motion begins and stops it once when motion ends, so it is not
		// restarted every frame.
		if (this.movement == Movement.Forward || movement == Movement.Backward) {
			if (soundID == 0L)
				soundID = SoundManager.playSound("handElevator", 1, d.position, true);
		} else {
			if (soundID != 0L) {
				SoundManager.stopSound("handElevator", soundID);
				soundID = 0L;
			}
		}
		
		if (this.movement == Movement.Forward || movement == Movement.Backward) {
			Vector2 vector;
			if (this.movement == Movement.Forward)
				vector = d.end;
			else
				vector = d.start;
			
			float dir = (float)atan2(vector.y - d.position.y, vector.x - d.position.x);
			// Speed is capped by the remaining distance divided by dTime so the step ends on the
			// endpoint. For example, 0.02 left with dTime 0.016 gives 1.25 instead of 3; at the
			// endpoint the distance and the speed are 0.
			speed = min(MOVEMENT_SPEED, (float)sqrt(pow(vector.x - d.position.x,2) + pow(vector.y - d.position.y,2)) / dTime);
			body.setLinearVelocity(speed * (float)cos(dir), speed * (float)sin(dir));
		} else if (movement == Movement.Hold) {
			this.body.setLinearVelocity(0,0);
			this.speed = 0;
		} else {
			// a vertical elevator that is let go sinks back to its start
			if (!d.horizontal) {
				float dir = (float)atan2(d.start.y - d.position.y, d.start.x - d.position.x);
				float dist = (float)sqrt(pow(d.start.x - d.position.x,2) + pow(d.start.y - d.position.y,2));
				speed = min(FALL_SPEED, dist / dTime);
				body.setLinearVelocity(speed * (float)cos(dir), speed * (float)sin(dir));
			} else {
				// A horizontal platform that is let go stays where it is.
				body.setLinearVelocity(0, 0);
				speed = 0;
			}
		}
	}

	@Override
	public void move_(float dx, float dy) {
		super.move_(dx, dy);
		
		// Endpoints move with the entity so the travel path stays attached to it.
		d.start.add(dx, dy);
		d.end.add(dx, dy);
	}
	
	public Vector2 getVelocity() {
		return body.getLinearVelocity();
	}
	
}
