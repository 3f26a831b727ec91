/*
 * Implements a door made of two kinematic bars that part vertically when unlocked and meet near
 * the center when locked. trigger only changes the isLocked flag. update, run each frame, copies
 * both bar positions into cached vectors and steers each bar toward its open or closed target at a
 * fixed speed, stopping it inside a small tolerance. The bars carry the solid fixtures, the
 * representation draws from the cached positions, and destroy also removes both bar bodies.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.trigger.ITrigger;
import entities.trigger.ITriggerable;
import entities.trigger.ITriggerableData;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class LockedDoor extends Entity<LockedDoor.LockedDoorData> implements ITriggerable {

	// moving speed of the bodies
	private static final float SPEED = 5f;

	// positions of upper and lower part, when door is open
	private final Vector2 upperBodyOpenPos = new Vector2();
	/**
	 * Open targets lie 2.3 above and below the door position.
	 */
	private final Vector2 lowerBodyOpenPos = new Vector2();

	// positions of upper and lower part, when door is closed
	private final Vector2 upperBodyClosedPos = new Vector2();
	/**
	 * Closed targets lie 0.75 (1.5 * 0.5) above and below the door position.
	 */
	private final Vector2 lowerBodyClosedPos = new Vector2();

	// the current loaded positions of the upper and lower body
	private final Vector2 upperBodyPos = new Vector2();
	/**
	 * Filled at the start of each update. Drawing uses these values, not live body positions.
	 */
	private final Vector2 lowerBodyPos = new Vector2();

	// is the door locked?
	private boolean isLocked = true;

	// the hovering bodies to open and close the door
	private final Body upperBody;
	/**
	 * Created here instead of through createBody, so destroy must remove them itself.
	 */
	private final Body lowerBody;

	/**
	 * The door starts locked and both bars are created at their closed targets, so it begins shut
	 * and at rest.
	 */
	public LockedDoor(LockedDoorData data) {
		super(data, null);

		setRepresentation(new LockedDoorRepresentation());

		data.setTriggerable(this);

		// setup memory vectors
		upperBodyOpenPos.set(data.position.x, data.position.y + 2.3f);
		lowerBodyOpenPos.set(data.position.x, data.position.y - 2.3f);
		upperBodyClosedPos.set(data.position.x, data.position.y + 1.5f * 0.5f);
		lowerBodyClosedPos.set(data.position.x, data.position.y - 1.5f * 0.5f);

		// setup hovering upper and lower body
		this.upperBody = Box2DUtils.createBody(upperBodyClosedPos, BodyDef.BodyType.KinematicBody, 0, true);
		// Kinematic bodies move only by the velocity set in update and are not pushed by
		// collisions.
		this.lowerBody = Box2DUtils.createBody(lowerBodyClosedPos, BodyDef.BodyType.KinematicBody, 0, true);

		// setup fixtures
		Box2DUtils.createPolygonFixture(upperBody, 0.1f, 1.5f, new Vector2(), 0, 0, FC.Solid, new FC[] {
				FC.Hero, FC.Wisp, FC.Enemy, FC.Boomerang,
				FC.Neutral },
				false, this);
		// Non-sensor solid fixtures, so both bars physically block hero, wisp, enemy, boomerang
		// and neutral bodies.
		Box2DUtils.createPolygonFixture(lowerBody, 0.1f, 1.5f, new Vector2(), 0, 0, FC.Solid, new FC[] {
				FC.Hero, FC.Wisp, FC.Enemy, FC.Boomerang,
				FC.Neutral },
				false, this);

	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody, 0, true);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);

		// update loaded body positions
		upperBodyPos.set(upperBody.getPosition());
		// Positions are read before any velocity change this frame, so the steering below works
		// from where the bars are now.
		lowerBodyPos.set(lowerBody.getPosition());

		if (!isLocked) {// is the door open?

			// A bar counts as arrived only when both axis offsets are within 0.05; otherwise it
			// keeps moving.
			float tx = upperBodyOpenPos.x - upperBodyPos.x;
			float ty = upperBodyOpenPos.y - upperBodyPos.y;

			if (Math.abs(tx) > 0.05f || Math.abs(ty) > 0.05f) {
				// trying to reach open position

				float angle = (float) Math.atan2(ty, tx);

				// Speed is always SPEED along the direction to the target. For example, opening
				// the upper bar from y+0.75 gives ty=1.55, tx=0, angle PI/2 and velocity (0, 5),
				// so it arrives in about 0.31 s.
				upperBody.setLinearVelocity((float) Math.cos(angle) * SPEED, (float) Math.sin(angle) * SPEED);

			} else {
				// already in open position

				upperBody.setLinearVelocity(0, 0);

			}

			// The lower bar mirrors the upper one: opening gives ty=-1.55, angle -PI/2 and
			// velocity (0, -5).
			tx = lowerBodyOpenPos.x - lowerBodyPos.x;
			ty = lowerBodyOpenPos.y - lowerBodyPos.y;

			if (Math.abs(tx) > 0.05f || Math.abs(ty) > 0.05f) {
				// trying to reach open position

				float angle = (float) Math.atan2(ty, tx);

				lowerBody.setLinearVelocity((float) Math.cos(angle) * SPEED, (float) Math.sin(angle) * SPEED);

			} else {
				// already in open position

				lowerBody.setLinearVelocity(0, 0);

			}

		} else {// does the door block the way?

			// The locked branch mirrors the open branch with the closed targets, pulling both bars
			// back to ±0.75.
			float tx = upperBodyClosedPos.x - upperBodyPos.x;
			float ty = upperBodyClosedPos.y - upperBodyPos.y;

			if (Math.abs(tx) > 0.05f || Math.abs(ty) > 0.05f) {
				// trying to reach closed position

				float angle = (float) Math.atan2(ty, tx);

				upperBody.setLinearVelocity((float) Math.cos(angle) * SPEED, (float) Math.sin(angle) * SPEED);

			} else {
				// already in closed position

				upperBody.setLinearVelocity(0, 0);

			}

			tx = lowerBodyClosedPos.x - lowerBodyPos.x;
			ty = lowerBodyClosedPos.y - lowerBodyPos.y;

			if (Math.abs(tx) > 0.05f || Math.abs(ty) > 0.05f) {
				// trying to reach closed position

				float angle = (float) Math.atan2(ty, tx);

				lowerBody.setLinearVelocity((float) Math.cos(angle) * SPEED, (float) Math.sin(angle) * SPEED);

			} else {
				// already in closed position

				lowerBody.setLinearVelocity(0, 0);
			}

		}

	}

	@Override
	public void destroy(boolean silent) {
		super.destroy(silent);

		// Both bars are destroyed with the same silent flag as the base entity.
		SL.get(Simulator.class).destroyBody(upperBody, silent);
		SL.get(Simulator.class).destroyBody(lowerBody, silent);
	}

	@Override
	public boolean isDead() {
		// A door is never removed as dead.
		return false;
	}

	@Override
	public void trigger(ITrigger.TriggerState state) {
		// Off locks, On unlocks and Switch toggles, so two Switch calls in a row return the door
		// to its previous state; any other state is ignored.
		if (state == ITrigger.TriggerState.Off) {
			isLocked = true;
		} else if (state == ITrigger.TriggerState.On) {
			isLocked = false;
		} else if (state == ITrigger.TriggerState.Switch) {
			isLocked = (isLocked ? false : true);
		}
	}

	/**
	 * Holds no persisted fields beyond position and sid. triggerable is the runtime link the
	 * constructor sets.
	 */
	public static class LockedDoorData extends EntityData implements ITriggerableData {

		private ITriggerable triggerable;

		public LockedDoorData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid) {
			super(position, sid);
		}

		@Override
		public ITriggerable getTriggerable() {
			return triggerable;
		}

		/**
		 * Private, yet reachable from the enclosing LockedDoor constructor.
		 */
		private void setTriggerable(ITriggerable triggerable) {
			this.triggerable = triggerable;
		}
	}

	private class LockedDoorRepresentation extends Representation {

		private final TextureRegion part = TextureLoader.loadPacked("entities", "lockedDoorPart");
		private final TextureRegion base = TextureLoader.loadPacked("entities", "lockedDoorBase");

		public LockedDoorRepresentation() {
			// Visible area of 0.1 by 3 around the door position.
			visualArea = new StaticVisualArea(d.position, 0.1f, 3f);
		}

		@Override
		public void draw(MySpriteBatch spriteBatch, Camera camera) {
			super.draw(spriteBatch, camera);

			// Bars are drawn at the positions cached by the last update, and the base is drawn
			// last, over them.
			DrawUtils.draw(spriteBatch, part, getPP(upperBodyPos.x, -2), getPP(upperBodyPos.y, -6));
			DrawUtils.draw(spriteBatch, part, getPP(lowerBodyPos.x, -2), getPP(lowerBodyPos.y, -10), false, true);
			DrawUtils.draw(spriteBatch, base, getPP(d.position.x, -2), getPP(d.position.y, -13));

		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
		}

	}

}
