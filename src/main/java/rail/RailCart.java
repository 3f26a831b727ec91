package rail;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.FC;
import utils.Pair;

/**
 * Tracks which rail segments the cart fixture touches and computes the velocity that keeps the
 * cart on a segment. Contact callbacks only record changes, and cleanup applies them.
 */
public class RailCart {
	private Rail attachedTo = null;
	private boolean dispose = false;

	public void leaveRail() {
		assert isAttached();
		attachedTo = null;
	}

	public void dispose() {
		dispose = true;
	}

	// state vars
	private int anchor1Index = -1;
	private int anchor2Index = -1;

	private boolean isAtLeftEdge;
	private boolean isAtRightEdge;
	private GroundType gt = GroundType.Even;

	private final Vector2 offsetPos = new Vector2();
	private final Vector2 relativeVel = new Vector2();
	private final Vector2 lastRelativeVel = new Vector2();
	private final Vector2 absoluteVel = new Vector2();

	// constants
	private final EndBehaviour eb;
	private final float edgeThreshold;
	private final Body mainBody;
	private final Fixture f;

	public RailCart(Body mainBody, Vector2 offsetPos, EndBehaviour eb, float edgeThreshold) {
		this.eb = eb;
		this.mainBody = mainBody;
		this.offsetPos.set(offsetPos);
		this.edgeThreshold = edgeThreshold;

		// Sensor-style polygon on the main body, placed 0.1 above offsetPos and colliding only
		// with FC.Rail fixtures.
		f = Box2DUtils.createPolygonFixture(mainBody,
				new Vector2(1.19209290E-7f, +0.3f),
				new Vector2(offsetPos.x, offsetPos.y + 0.1f),
				0.0f, 0.00f, FC.Rail,
				new FC[]{FC.Rail}, true, null);

		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Rail>(f, Rail.class) {
			@Override
			public boolean removeMe() {
				// The handler unregisters itself after dispose() is called.
				return dispose;
			}

			@Override
			public void onBegin(Contact c, Fixture a, Fixture b, Rail e) {
				int i = -1;
				// i is the chain child (segment) index of the touched edge. It stays -1 if neither
				// fixture is a chain.
				if (a.getShape() instanceof ChainShape) i = c.getChildIndexA();
				else if (b.getShape() instanceof ChainShape) i = c.getChildIndexB();

				if (!touchingRails.containsKey(e)) touchingRails.put(e, new HashSet<>());
				touchingRails.get(e).add(i);
			}

			@Override
			public void onEnd(Contact c, Fixture a, Fixture b, Rail e) {
				int i = -1;
				if (a.getShape() instanceof ChainShape) i = c.getChildIndexA();
				else if (b.getShape() instanceof ChainShape) i = c.getChildIndexB();

				// Ended contacts are queued rather than removed immediately; cleanup() drops them
				// from touchingRails.
				toRemoveRails.add(new Pair<>(e, i));
				toRemoveRailsNonEmpty = true;
			}
		});
	}

	private final HashMap<Rail, Set<Integer>> touchingRails = new HashMap<>();
	private final List<Pair<Rail, Integer>> toRemoveRails = new LinkedList<>();
	private boolean toRemoveRailsNonEmpty = false;
	private Rail.Surface lastSurface = null;

	/**
	 * @return The surface of the rail the cart is/was on, or null if it has not been on a rail yet.
	 */
	public Rail.Surface getLastSurface() {
		return lastSurface;
	}

	public boolean tryToEnterRail() {
		assert !isAttached();

		if (!touchingRails.isEmpty()) {
			for (Map.Entry<Rail, Set<Integer>> e : touchingRails.entrySet()) {
				if (e.getKey().isActive()) {
					this.attachedTo = e.getKey();
					// Attaches to an arbitrary touching segment of the first active rail, in
					// HashMap/HashSet order. Segment i spans vertices i and i+1.
					this.anchor1Index = e.getValue().iterator().next(); // take the first one
					this.anchor2Index = this.anchor1Index + 1;
					return true;
				}
			}
		}
		return false;
	}

	public boolean isAttached() {
		return this.attachedTo != null;
	}

	// temporary variables
	private final Vector2 tmpAnchor1 = new Vector2();
	private final Vector2 tmpAnchor2 = new Vector2();

	/**
	 * @param amount     Positive value = to the right
	 * @param dTime time since the last update.
	 */
	public void calculateVelocities(final float amount, final float dTime) {
		assert isAttached();

		// check if the rail is still valid
		if (this.attachedTo.isRemoved()) {
			leaveRail();
		} else {
			// the velocity of the object where we are attached to
			Vector2 railVel = this.attachedTo.getVelocity();

			// Point 1 and 2 mark the line on which the cart is
			this.attachedTo.getVertex(this.anchor1Index, tmpAnchor1);
			this.attachedTo.getVertex(this.anchor2Index, tmpAnchor2);

			// Needed to check if we exceed the segment.
			int anchorNum = this.attachedTo.getNumVertices();

			// The actual cart has an offset from the position of the body.
			Vector2 pos = mainBody.getPosition();
			float tmpPosX = pos.x + offsetPos.x;
			float tmpPosY = pos.y + offsetPos.y;


			// determine the slope
			if (tmpAnchor1.y > tmpAnchor2.y) {
				this.gt = GroundType.RightSlope;
			} else if (tmpAnchor1.y < tmpAnchor2.y) {
				this.gt = GroundType.LeftSlope;
			} else this.gt = GroundType.Even;


			// Interpolate the cart position onto the segment.
			float dist = tmpAnchor1.dst(tmpAnchor2);
			float interpol = 0.0f;

			// interpol is the distance along the segment from anchor1. Positions outside the
			// segment extend past 0 or dist. For example, with anchors x=0 and x=4 (dist 4) and
			// the cart at x=1, interpol is 1.
			if (tmpPosX >= tmpAnchor1.x && tmpPosX <= tmpAnchor2.x) {
				float d1Abs = tmpPosX - tmpAnchor1.x;
				float d2Abs = tmpAnchor2.x - tmpPosX;
				interpol = d1Abs / (d1Abs + d2Abs) * dist;
			} else if (tmpPosX < tmpAnchor1.x) {
				interpol = tmpPosX - tmpAnchor1.x;
			} else if (tmpPosX > tmpAnchor2.x) {
				interpol = (1 + (tmpPosX - tmpAnchor2.x) / dist) * dist;
			}


			// Make modifications by the player velocity.
			float moveAmount = amount;

			// The player input moves the target point along the segment by amount * dTime.
			interpol += moveAmount * dTime;


			// Check if the cart is at the edges of the rail.
			this.isAtLeftEdge = false;
			this.isAtRightEdge = false;

			// Edge flags measure horizontal distance to the rail's first and last vertex,
			// independent of the current segment.
			if (this.isAttached() && this.attachedTo.getLastVertexX() - tmpPosX < edgeThreshold) this.isAtRightEdge = true;
			if (this.isAttached() && tmpPosX - this.attachedTo.getFirstVertexX() < edgeThreshold) this.isAtLeftEdge = true;


			// interpol > dist means the cart is ahead of the line segment.
			if (interpol > dist && this.isAttached()) {
				// If it is at the last line segment, either drop off or just don't advance.
				if (this.anchor2Index == anchorNum - 1) {
					if (eb == EndBehaviour.DropOff) {
						leaveRail();
					} else {
						// For Stop, the cart is clamped just inside the last segment so it does
						// not advance past the end.
						interpol = dist - 0.001f;
					}
				}
				// Otherwise, advance to the next segment.
				else {
					this.anchor1Index++;
					this.anchor2Index++;

					this.tmpAnchor1.set(this.tmpAnchor2.x, this.tmpAnchor2.y);
					this.attachedTo.getVertex(this.anchor2Index, tmpAnchor2);
					// The overshoot carries into the next segment. This moves only one segment per
					// call, so a larger overshoot stays above the new dist and is clamped by the
					// ratio below.
					interpol -= dist;
				}
			}

			// interpol < 0 mean the cart is behind the segment.
			if (interpol < 0f && this.isAttached()) {
				// If it is at the first line segment, either drop off or just don't retrograde.
				if (this.anchor1Index == 0) {
					if (eb == EndBehaviour.DropOff) {
						leaveRail();
					} else {
						interpol = 0.001f;
					}
				}
				// Otherwise, retrograde to the previous segment.
				else {
					this.anchor1Index--;
					this.anchor2Index--;

					this.tmpAnchor2.set(this.tmpAnchor1);
					this.attachedTo.getVertex(this.anchor1Index, tmpAnchor1);
					float newDist = tmpAnchor1.dst(tmpAnchor2);
					// The previous segment's length is added, so interpol again counts from the
					// new anchor1.
					interpol += newDist;
				}
			}


			float dx;
			float dy;

			// Once dropped off past an end, the cart keeps moving along the last segment's
			// direction at the input speed.
			if (interpol > dist && !this.isAttached()) {
				Vector2 dir = new Vector2(tmpAnchor2.x - tmpAnchor1.x, tmpAnchor2.y - tmpAnchor1.y);
				dir.nor();
				dx = dir.x * amount;
				dy = dir.y * amount;
			} else if (interpol < 0f && !this.isAttached()) {
				Vector2 dir = new Vector2(tmpAnchor1.x - tmpAnchor2.x, tmpAnchor1.y - tmpAnchor2.y);
				dir.nor();
				dx = dir.x * -amount;
				dy = dir.y * -amount;
			} else {
				// dist can have changed.
				float newDist = tmpAnchor1.dst(tmpAnchor2);
				// [LINEAR INTERPOLATION]
				float anchorRatio = interpol / newDist;
				float desPosX = tmpAnchor2.x * anchorRatio + tmpAnchor1.x * (1 - anchorRatio);
				float desPosY = tmpAnchor2.y * anchorRatio + tmpAnchor1.y * (1 - anchorRatio);

				// The velocity needed to reach the interpolated point within dTime. dTime must be
				// non-zero.
				dx = (desPosX - tmpPosX) / dTime;
				dy = (desPosY - tmpPosY) / dTime;
			}

			// Add a small upward velocity while the cart is being moved.
			if (amount > 0.001f || amount < -0.001f) {
				// A small lift while moving keeps the cart from snagging on segment joints.
				dy += 0.1f;
			}

			// absolute newly calculated velocities
			float absVX = dx + railVel.x;
			float absVY = dy + railVel.y;

			// Drop off when the cart is exceeding max speed for the rail.
			if (this.isAttached() && (absVX * absVX > 1000.0f || absVY * absVY > 2000.0f)) {
				leaveRail();
			} else {
				lastRelativeVel.set(relativeVel); // previous relative -> lastRelative
				relativeVel.set(dx, dy); // the newly calculated relative velocity

				absoluteVel.set(absVX, absVY); // just assign the absolute value
			}
		}
	}

	public GroundType getGroundType() {
		assert isAttached();
		return gt;
	}

	public Vector2 getRelativeVelocity() {
		return relativeVel;
	}

	public Vector2 getLastRelativeVelocity() {
		return lastRelativeVel;
	}

	public Vector2 getAbsoluteVelocity() {
		return absoluteVel;
	}

	/**
	 * Sorts out removed rails.
	 */
	public void cleanup() {
		// lastSurface is recorded before a possible detach, so it names the rail the cart was on.
		if (attachedTo != null) lastSurface = attachedTo.getSurface();

		if (isAttached() && !this.attachedTo.isActive()) leaveRail();

		if (toRemoveRailsNonEmpty) {
			for (Pair<Rail, Integer> e : toRemoveRails) {
				if (touchingRails.containsKey(e.first)) {
					touchingRails.get(e.first).remove(e.second);
					if (touchingRails.get(e.first).isEmpty()) touchingRails.remove(e.first);
				}
			}
			toRemoveRails.clear();
			toRemoveRailsNonEmpty = false;
		}

		// cleanup the touching rails
		Iterator<Rail> it = touchingRails.keySet().iterator();
		while (it.hasNext()) {
			Rail r = it.next();
			// Rails destroyed by RailManager.update are removed even if no end contact arrived.
			if (r.isRemoved()) it.remove();
		}
	}

	public enum GroundType {Even, LeftSlope, RightSlope, None}

	public enum EndBehaviour {DropOff, Stop}
}
