/*
 * Runs a static sky elevator whose basket hangs below a wheel and moves between the top and a
 * point far below. It also serves as a spawn point and a sector exit. The open, close, moveDown,
 * moveUp and wait_ methods set the state. update turns that state into a vertical speed and moves
 * dist, the basket's distance below the top, and the representation reads state and dist each
 * frame to place the basket, spin the wheel and animate the grate. A small sensor below the
 * elevator registers it with the Hero. A larger sensor around it hands interacting actors an
 * action token.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Hero;
import entities.spawn.ISectorLeaver;
import entities.spawn.ISpawnpoint;
import entities.spawn.SpawnInfo;

import music.DynamicSound;
import music.OneShotDynamicSound;
import music.SoundManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.FixtureFixtureContactHandler;
import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.Direction4;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class SkyElevatorMain extends Entity<SkyElevatorMain.SkyElevatorMainData> implements
				ISectorLeaver, ISpawnpoint {

	public SkyElevatorMain(SkyElevatorMainData d) {
		super(d, null);
		setRepresentation(new SkyElevatorRepresentation());
		
		// The offset is relative to the body, so -body.y - 2 puts this sensor at world y = -2, the
		// same height as the point returned by getSpawnInfo. removeMe always returns false, so the
		// handler stays registered for the life of the contact listener.
		Fixture bottomSensor = Box2DUtils.createCircleFixture(body, .1f, new Vector2(0, -body.getPosition().y - 2), 0f, 0f, FC.Neutral, new FC[] { FC.Hero }, true, null);
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(bottomSensor, Hero.class) {
			@Override
			public boolean removeMe() {
				return false;
			}

			@Override
			public void onBegin(Contact c, Fixture a, Fixture b, Hero e) {
				super.onBegin(c, a, b, e);
				e.setSkyElevatorMain(SkyElevatorMain.this);
			}
		});
		
		// Any IActor inside this 1.5-radius sensor is offered a SkyElevatorMainActionToken. The
		// handler is kept in atch so that drawBasket can read its highlight and update can advance
		// it.
		Fixture sensor = Box2DUtils.createCircleFixture(body, 1.5f, new Vector2(), 0f, 0f, FC.Neutral, new FC[] { FC.Hero }, true, this);
		atch = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(sensor, IActor.class, new SkyElevatorMainActionToken(this)));		
	}
	
	private class SkyElevatorRepresentation extends Representation {
		private float wheelRot = 0;

		private final TextureRegion base = TextureLoader.loadPacked("entities", "skyElevatorBase");
		private final TextureRegion basket = TextureLoader.loadPacked("entities", "skyElevatorBasket");
		private final TextureRegion glow = TextureLoader.loadPacked("entities", "skyElevatorBasketGlow");
		private final TextureRegion wheel = TextureLoader.loadPacked("entities", "skyElevatorWheel");
		private final TextureRegion spoke = TextureLoader.loadPacked("entities", "skyElevatorSpoke");
		private final TextureRegion strap = TextureLoader.loadPacked("entities", "skyElevatorStrap");
		private final Animator grate = new Animator();

		public SkyElevatorRepresentation() {
			// The visual area is fixed at the elevator's position with size 10 by 30, which covers
			// the base, the wheel and the hanging basket.
			visualArea = new StaticVisualArea(d.position, 10, 30);
		}
		
		private void drawBasket(SpriteBatch sb) {
			// The glow's alpha follows the highlight percentage. The batch colour is reset to
			// white afterwards so that the following draws are not faded.
			if (atch.isHighlighted()) {
				sb.setColor(1, 1, 1, atch.getHighlightPercentage());
				DrawUtils.draw(sb, glow, getPPR(d.position.x, -12.5f), getPP(d.position.y, 0 - dist * 8 - 5));
				sb.setColor(Color.WHITE);
			}

			float px = getPPR(d.position.x, -8.5f);
			// The basket drops 8 per unit of dist, so dist = 2 draws it 16 lower than at the top.
			float py = getPP(d.position.y, 0 - dist * 8);
			DrawUtils.draw(sb, basket, px, py);

			if (state == State.Opening || state == State.Still) {
				grate.draw(sb, px + 7, py + 11);
			}
			
			// strap
			float oy = 26 - dist * 8;
			// The strap's length is dist * 8 + 8, so it grows with the basket's drop and always
			// spans from the wheel down to the basket.
			DrawUtils.drawStretched(sb, strap, getPPR(d.position.x, -1), getPP(d.position.y, oy), 1, dist * 8 + 8);
		}
		
		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			
			// while moving, the basket is drawn in front
			if (state == State.Down || state == State.Up) {
				drawBasket(sb);
			}
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			
			// base
			DrawUtils.draw(sb, base, getPPR(d.position.x, -40), getPPR(d.position.y, 0));
			
			// wheel
			float px = getPPR(d.position.x, -14);
			float py = getPPR(d.position.y, 26);
			DrawUtils.draw(sb, wheel, px, py);
			
			// spokes
			for (int i = 0; i < 6; i++) {
				// Six spokes spaced PI/3 apart make a full turn. Each spoke is pushed 3 out along
				// its own angle and 0.5 back across it, around the wheel centre at (px + 7, py +
				// 7).
				float rot = wheelRot + i * (float)Math.PI / 3f;
				DrawUtils.draw(sb, spoke, px + 7f + (float)Math.cos(rot) * 3 - (float)Math.cos(rot + Math.PI / 2f) * 0.5f, py + 7f + (float)Math.sin(rot) * 3 - (float)Math.sin(rot + Math.PI / 2f) * 0.5f, rot);
			}

			// strap
			px = getPPR(d.position.x, -23.5f);
			py = getPPR(d.position.y, 5);
			DrawUtils.drawStretched(sb, strap, px, py, 32, 1, (float)Math.PI / 3f);
			DrawUtils.drawStretched(sb, strap, px + 3, py - 1, 32, 1, (float)Math.PI / 3f);
			
			// While the basket stands still it is drawn here in the back layer. While it moves,
			// drawFront draws it instead, so it is never drawn twice in one frame.
			if (state != State.Down && state != State.Up) {
				drawBasket(sb);
			}
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			
			// The wheel turns at 2 radians per second, with the sign following the direction of
			// travel. In any other state it keeps its last angle.
			if (state == State.Up) wheelRot += dTime * 2;
			else if (state == State.Down) wheelRot -= dTime * 2;
			
			if (state == State.Opening) grate.set("skyElevatorGrateOpening");
			else grate.set("skyElevatorGrateClosed");
			grate.update(dTime);
		}		
	}
	
	public static class SkyElevatorMainData extends Entity.EntityData {
		@Attribute
		public final int distToBasket;

		public SkyElevatorMainData(
					@Element(name = "position") Vector2 position,
					@Attribute(name = "sid") long sid,
					@Attribute(name = "distToBasket") int distToBasket) {
			super(position, sid);
			this.distToBasket = distToBasket;
		}
	}
	
	/**
	 * These are the speeds in world units per second. update applies SPEED_DOWN with a negative
	 * sign.
	 */
	private static final float SPEED_DOWN = 4;
	private static final float SPEED_UP = 4;
	
	public class SkyElevatorMainActionToken implements IActor.IActionToken {
		public final SkyElevatorMain source;
		
		public SkyElevatorMainActionToken(SkyElevatorMain source) {
			this.source = source;
		}
		
		@Override
		public boolean canBeActedOn(IActor actor) {
			return true;
		}
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		
		// Opening and Closing go to the default branch, so they keep whatever speed the previous
		// state left in place.
		switch (state) {
			case Still: speed = 0; break;
			case Up: speed = SPEED_UP; break;
			case Down: speed = -SPEED_DOWN; break;
			default: break;
		}
		
		// A negative speed (Down) makes dist grow. For example, speed -4 with dTime 0.5 adds 2 to
		// dist. This branch has no lower bound.
		dist -= speed * dTime;
		// stop once the basket is back at the top
		if (state == State.Up) {
			// Only the upward trip stops itself: once dist reaches zero it is clamped, and the
			// elevator returns to Still with zero speed.
			if (dist <= 0f) {
				dist = 0f;
				state = State.Still;
				speed = 0;
			}
		}
		
		// The action-token handler is advanced here because no other method calls its update.
		atch.update(dTime);
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override
	public void destroy(boolean silent) {
		super.destroy(silent);
	}

	@Override
	public boolean isDead() {
		return false;
	}
	
	private enum State {
		Still, Up, Down, Opening, Closing
	}
	
	public void open() {
		// Only the state changes. The grate animation switches in the representation's update, and
		// the speed stays as it was.
		state = State.Opening;
	}
	
	public void close() {
		state = State.Closing;
	}
	
	public void moveDown() {
		state = State.Down;
		SoundManager.playDynamicSound(new OneShotDynamicSound("skyElevator", 1, new DynamicSound.IPositionCallback() {			
			@Override
			public Vector2 getPosition() {
				return d.position;
			}
		}));
	}
	
	public void moveUp() {
		state = State.Up;
		SoundManager.playDynamicSound(new OneShotDynamicSound("skyElevator", 1, new DynamicSound.IPositionCallback() {			
			@Override
			public Vector2 getPosition() {
				return d.position;
			}
		}));
		// dist is reset so the upward trip starts with the basket at world y = -3. For example,
		// with position.y = 20, dist becomes 23, and at SPEED_UP = 4 the trip takes 5.75 seconds
		// to reach the top.
		dist = d.position.y + 3;
	}
	
	public void wait_() {
		state = State.Still;
	}
	
	private float dist = 0;
	private State state = State.Still;
	/**
	 * This is positive while rising, negative while descending and zero when still. During Opening
	 * or Closing it is whatever speed was last set.
	 */
	public float getVelocityY() {
		return speed;
	}
	private float speed = 0;

	public float getBasketPositionY() {
		// This is the basket's world height, which is the top position minus dist.
		return d.position.y - dist;
	}

	@Override
	public SpawnInfo getSpawnInfo() {
		// The hero spawns at world y = -2 below the elevator, which is the height of the bottom
		// sensor. onSpawn does nothing.
		return new SpawnInfo(new Vector2(d.position.x, -2f), Hero.AppearType.Instantly, true, d.sid) {
			@Override
			public void onSpawn() {
			}
		};
	}
	
	public boolean isAtTop() {
		// Opening and Closing count as being at the top, because the upward trip always ends in
		// Still at dist 0.
		return state == State.Still || state == State.Closing || state == State.Opening;
	}

	private final SimpleActionTokenContactHandler atch;

	@Override
	public LeaveType getLeaveType() {
		return LeaveType.Instantly;
	}

	@Override
	public Vector2 getLeavePosition() {
		return d.position;
	}

	@Override
	public Direction4 getLeaveDirection() {
		return Direction4.Down;
	}

	@Override
	public boolean requiresHeroOnGround() {
		return false;
	}

	@Override
	public int getSectorDX() {
		return 0;
	}

	@Override
	public int getSectorDY() {
		// Leaving through this elevator moves distToBasket sectors down with no horizontal change.
		return -d.distToBasket;
	}
}
