/*
 * Picks a boomerang target among the IBoomerangTarget fixtures touching a circular sensor of
 * radius width that is moved to the caller's position. update moves the sensor, stores facing and
 * position, and reruns the selection. It adds dTime to targetingTimer while the chosen target
 * stays the same and zeroes it when the choice changes, so the timer measures how long the current
 * aim has held. Candidates outside the rectangle stored by updateVisibleArea are rejected, so that
 * method must be fed the camera for selection to work.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.FC;

public class TargetingSystem {
	/**
	 * Stays null when no candidate passes the aimability and on-screen checks.
	 */
	private IBoomerangTarget bestHit = null;

	private boolean toRight = true;
	private Vector2 position = new Vector2();

	private final Vector2 bottomRight = new Vector2();
	private final Vector2 topLeft = new Vector2();

	private final Vector2 returnTargetPos = new Vector2();

	private float targetingTimer = 0;

	private final float spread;
	private final float width;

	private final Body body;
	private final Fixture sensor;
	/**
	 * Its removeMe always returns false, so the handler stays registered for this object's whole
	 * life.
	 */
	private final FixtureFixtureContactHandler<IBoomerangTarget> ch;

	public TargetingSystem(float spread, float width, FC fc, FC[] targets) {
		this.spread = spread;
		this.width = width;

		body = Box2DUtils.createBody(new Vector2(), BodyDef.BodyType.DynamicBody, 0.0f, true, false);
		sensor = Box2DUtils.createCircleFixture(body, width, new Vector2(), 0.0f, 0.0f, fc, targets, true, this);
		ch = SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IBoomerangTarget>(sensor, IBoomerangTarget.class) {
			@Override
			public boolean removeMe() {
				return false;
			}
		});
	}

	public void update(final float dTime, Vector2 position, boolean toRight) {
		// The sensor body is teleported to the caller's position every update, not moved by
		// physics.
		body.setTransform(position, 0.0f);
		this.toRight = toRight;
		this.position.set(position);
		boolean targetUpdated = updateTarget();

		if (!targetUpdated) {
			targetingTimer += dTime;
		} else {
			targetingTimer = 0.0f;
		}
	}

	private boolean targetInRange(IBoomerangTarget target) {
		float x = target.getPosition().x;
		float y = target.getPosition().y;

		// The screen bounds are inclusive, and top has the larger y, so y must lie between
		// bottomRight.y and topLeft.y.
		return x >= topLeft.x && x <= bottomRight.x && y <= topLeft.y && y >= bottomRight.y;
	}

	private boolean updateTarget() {
		// Never changes from true, so the method's result depends only on whether the chosen
		// target's identity changed.
		boolean changed = true;
		IBoomerangTarget oldBestHit = bestHit;
		boolean bestCorrectDirection = false;

		bestHit = null;
		float bestDist = -1.0f;
		for (IBoomerangTarget hit : ch.getHits()) {
			float dist2 = hit.getPosition().dst2(position);
			boolean correctDirection;
			// A target is in the correct direction only when it is strictly ahead on the facing
			// side; equal x counts as the wrong direction.
			if ((hit.getPosition().x > position.x) && toRight || (hit.getPosition().x < position.x) && !toRight) {
				correctDirection = true;
			} else {
				correctDirection = false;
			}

			// Ranking: any qualifying hit beats none, a correct-direction hit beats a wrong one,
			// and within the same direction the smaller squared distance wins. For example, facing
			// right at x=0 with A at (-1,0) and B at (5,0), B wins despite dist2 25 versus 1.
			if ((bestHit == null || (correctDirection && !bestCorrectDirection) || (correctDirection == bestCorrectDirection && dist2 < bestDist)) && hit.isAimableAt(position) && targetInRange(hit)) {
				bestHit = hit;
				bestDist = dist2;
				bestCorrectDirection = correctDirection;
			}
		}

		// Returns true when the choice changes, including switching to or from null.
		return oldBestHit == bestHit ? false : changed;
	}

	public Vector2 obtainTargetPosition() {
		// Requires hasTarget(); the same vector is overwritten on every call, so callers must copy
		// it to keep it.
		returnTargetPos.set(bestHit.getPosition());
		return returnTargetPos;
	}

	public void reset() {
		targetingTimer = 0.0f;
	}

	public boolean hasTarget() {
		return bestHit != null;
	}

	public IBoomerangTarget getTarget() {
		return bestHit;
	}

	public boolean getAimingDirection() {
		// With a target, gives the side the target lies on; without one, it falls back to the
		// stored facing.
		return bestHit != null ? (bestHit.getPosition().x > position.x) : toRight;
	}

	public float getTargetingTime() {
		return targetingTimer;
	}

	public void updateVisibleArea(Camera c) {
		// Maps the pixel corners (0,0) and (width,height) to world coordinates for targetInRange.
		topLeft.set(c.getScreenLocationInWorldCoordsX(0), c.getScreenLocationInWorldCoordsY(0));
		bottomRight.set(c.getScreenLocationInWorldCoordsX(Gdx.graphics.getWidth()), c.getScreenLocationInWorldCoordsY(Gdx.graphics.getHeight()));
	}
}
