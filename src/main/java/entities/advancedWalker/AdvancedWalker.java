package entities.advancedWalker;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;
import entities.deco.Dust;

import rail.RailCart;
import rail.RailManager;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.PositionSO;
import script.objects.SleepUntilPositionSO;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.MySpriteBatch;

/**
 * Base for walkers that ride the rails through a rail cart: on a rail the cart gives the velocity,
 * in the air the subclass hooks do. An active AdvancedWalkerState takes over movement and drawing.
 */
public abstract class AdvancedWalker<Data extends AdvancedWalker.AdvancedWalkerData> extends Entity<Data> implements IScriptable {
	protected final RailCart rc;
	protected RailCart.GroundType gt = RailCart.GroundType.None;
	/**
	 * Highest y of the current airborne phase; the current y while on a rail.
	 */
	protected float apexY = Float.MIN_VALUE;
	/**
	 * Set only in the update in which the walker attached itself to a rail.
	 */
	protected boolean justLanded = false;
	/**
	 * Set only in the update in which the state ended.
	 */
	protected boolean justLeftState = false;
	protected AdvancedWalkerState<?> state = null;
	private final Vector2 relativeVel = new Vector2();
	private final Dust leftDust = new Dust(true);
	private final Dust rightDust = new Dust(false);

	public AdvancedWalker(Data data, Entity.IDestroyCallback<?> destroyCallback, Vector2 railCartOffset,
			RailCart.EndBehaviour endBehaviour, float edgeThreshold) {
		super(data, destroyCallback);
		// Uses body, so the cart can only be requested after super.
		rc = SL.get(RailManager.class).requestCart(body, railCartOffset, endBehaviour, edgeThreshold);
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody);
	}

	/**
	 * A state is entered only if none is active or it has a strictly higher priority.
	 */
	public boolean tryToEnterState(AdvancedWalkerState<?> s) {
		// A state of equal priority does not replace the active one, so entering the active state
		// again returns false.
		if (state != null && s.getPriority() <= state.getPriority())
			return false;
		// Leaving first runs the old onLeave and resets gravity to 1 before the new onEnter. A new
		// state that turns gravity off therefore keeps it off.
		leaveState();
		state = s;
		s.onEnter();
		return true;
	}

	public void leaveState() {
		if (state == null)
			return;
		state.onLeave();
		state = null;
		justLeftState = true;
		// Some states switch gravity off and leave restoring it to the walker.
		body.setGravityScale(1);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		// Both flags are cleared at the start of each update, so each stays true for exactly one
		// update.
		justLanded = false;
		justLeftState = false;
		// This runs even while a state is active.
		rc.cleanup();
		if (state != null) {
			// While a state runs it moves the body itself.
			if (state.update(dTime))
				leaveState();
		} else {
			if (rc.isAttached()) {
				// Tracking y on the rail makes the next airborne apex start from the take-off
				// height.
				apexY = d.position.y;
				if (shouldLeaveRail())
					rc.leaveRail();
			} else if (!shouldLeaveRail() && canEnterRail() && rc.tryToEnterRail()) {
				justLanded = true;
			}
			// The cart may drop off here (rail end, removed rail, over speed); the walker is then airborne.
			if (rc.isAttached() && dTime > 0)
				rc.calculateVelocities(moveXOnRail(), dTime);
			gt = rc.isAttached() ? rc.getGroundType() : RailCart.GroundType.None;
			// On a rail the cart alone carries the walker, so gravity doesn't sag it below the rail.
			body.setGravityScale(rc.isAttached() ? 0 : 1);
			// A zero step leaves the body's velocity untouched.
			if (dTime > 0) {
				if (rc.isAttached()) {
					// The absolute velocity includes the rail body's, so platforms and clouds carry the walker.
					relativeVel.set(rc.getRelativeVelocity());
					final Vector2 abs = rc.getAbsoluteVelocity();
					body.setLinearVelocity(abs.x, moveY(dTime, abs.y));
				} else {
					final Vector2 v = body.getLinearVelocity();
					body.setLinearVelocity(moveXInAir(dTime, v.x), moveY(dTime, v.y));
					relativeVel.set(body.getLinearVelocity());
					apexY = Math.max(apexY, d.position.y);
				}
			}
		}
		// This also runs when a state is active, which skips the branch above, so gt follows the
		// cart either way.
		gt = rc.isAttached() ? rc.getGroundType() : RailCart.GroundType.None;
	}

	@Override
	public Entity.Representation getRepresentation() {
		// A state that returns null keeps the walker's own representation.
		if (state != null && state.getRepresentation() != null)
			return state.getRepresentation();
		return super.getRepresentation();
	}

	@Override
	public void destroy(boolean silent) {
		// Lets the cart's rail contact handler remove itself.
		rc.dispose();
		super.destroy(silent);
	}

	/**
	 * @return the velocity relative to the rail, or the body velocity in the air. Mutable.
	 */
	public Vector2 getRelativeVelocity() {
		// One shared instance, overwritten every update. Callers that keep it must copy it.
		return relativeVel;
	}

	public RailCart.GroundType getGroundType() {
		return gt;
	}

	Body getBody() {
		return body;
	}

	RailCart getRailCart() {
		return rc;
	}

	protected void showLeftDust(Vector2 p) {
		leftDust.show(p);
	}

	protected void showRightDust(Vector2 p) {
		rightDust.show(p);
	}

	@Override
	public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
		if (so instanceof PositionSO) {
			final PositionSO pso = (PositionSO) so;
			// Only script objects carrying this walker's sid apply. Others fall through to null.
			if (pso.sid == d.sid) {
				// Leaving first keeps the cart from holding the walker on its old rail after the
				// teleport.
				if (rc.isAttached())
					rc.leaveRail();
				body.setTransform(pso.position.x, pso.position.y, 0);
				// The reset drops any height from before the teleport.
				apexY = pso.position.y;
			}
		} else if (so instanceof SleepUntilPositionSO) {
			final SleepUntilPositionSO supso = (SleepUntilPositionSO) so;
			if (supso.sid == d.sid) {
				// The hook reads d.position each time it is asked, so it follows the walker as it
				// moves.
				return new ScriptManager.IPauseScriptHook() {
					@Override
					public boolean canContinue() {
						final float cur = supso.coordinate == SleepUntilPositionSO.Coordinate.X ? d.position.x : d.position.y;
						// Strict comparisons, as in Wisp.
						if (supso.comparator == SleepUntilPositionSO.Comparator.GTE)
							return cur > supso.value;
						return cur < supso.value;
					}
				};
			}
		}
		// There is no pause for other script objects or other sids.
		return null;
	}

	/**
	 * @return the signed x speed along the rail, positive to the right
	 */
	protected abstract float moveXOnRail();

	protected abstract float moveXInAir(float dTime, float oldVx);

	protected abstract float moveY(float dTime, float oldVy);

	/**
	 * While true the walker leaves the rail and does not attach again.
	 */
	protected abstract boolean shouldLeaveRail();

	protected abstract boolean canEnterRail();

	public static abstract class AdvancedWalkerData extends Entity.EntityData {
		public AdvancedWalkerData(Vector2 position, long sid) {
			super(position, sid);
		}
	}

	/**
	 * Draws the dust puffs behind the walker; subclasses draw the walker itself.
	 */
	public class AdvancedWalkerRepresentation extends Entity.Representation {
		public AdvancedWalkerRepresentation() {
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			leftDust.draw(sb, c);
			rightDust.draw(sb, c);
		}

		@Override
		public void update(float dTime) {
			leftDust.update(dTime);
			rightDust.update(dTime);
		}
	}
}
