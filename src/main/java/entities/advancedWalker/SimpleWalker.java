/*
 * Drives a walker body each update, either from a simple rail cart or from the subclass's air
 * hooks. The constructor asks the RailManager for a cart bound to the body. While the cart is
 * detached and canEnterRail holds, update retries attaching on every step. The rail path is taken
 * only when the cart is attached and shouldLeaveRail is false; otherwise the air hooks set both
 * velocity components.
 */
package entities.advancedWalker;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;

import rail.RailManager;
import rail.SimpleRailCart;

import servicelocator.SL;

import utils.Box2DUtils;

/**
 * Walker on a SimpleRailCart, which snaps to the rail below it and never leaves it.
 */
public abstract class SimpleWalker<Data extends SimpleWalker.SimpleWalkerData> extends Entity<Data> {
	protected final SimpleRailCart rc;

	public SimpleWalker(Data data, Entity.IDestroyCallback<?> dc, Vector2 railCartOffset, float edgeThreshold) {
		super(data, dc);
		rc = SL.get(RailManager.class).requestSimpleCart(body, railCartOffset, edgeThreshold);
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		if (!rc.isAttached() && canEnterRail()) {
			try {
				rc.cleanup();
			} catch (RuntimeException ex) {
				// No rail below yet: stay airborne and try again next update.
			}
		}
		// A zero or negative time step changes no velocity, although the attach attempt above has
		// already run.
		if (dTime <= 0)
			return;
		if (rc.isAttached() && !shouldLeaveRail()) {
			rc.calculateVelocities(moveXOnRail(), dTime);
			// The cart's absolute velocity is set directly, replacing whatever velocity the body
			// carried from the last physics step.
			body.setLinearVelocity(rc.getAbsoluteVelocity());
		} else {
			final Vector2 v = body.getLinearVelocity();
			body.setLinearVelocity(moveXInAir(dTime, v.x), moveY(dTime, v.y));
		}
	}

	protected abstract float moveXOnRail();

	protected abstract float moveXInAir(float dTime, float oldVx);

	protected abstract float moveY(float dTime, float oldVy);

	protected abstract boolean shouldLeaveRail();

	protected abstract boolean canEnterRail();

	public static abstract class SimpleWalkerData extends Entity.EntityData {
		public SimpleWalkerData(Vector2 position, long sid) {
			super(position, sid);
		}
	}
}
