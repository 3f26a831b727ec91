package rail;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.Fixture;

import java.util.List;

import utils.Box2DUtils;
import utils.FC;

public class Rail {
	/**
	 An instance of this class represents a rail.

	 Rails are defined as a series of 2D-points, which are turned into a chain fixture on the given body.
	 **/

	private final Surface surface;

	public enum Surface {
		Grass,
		Wood,
		Stone,
		Cloud
	}

	private final ChainShape shape;

	private final RailManager.IRemoveCallback rrc;

	private final RailManager.IActiveCallback acb;

	private final Fixture f;

	private boolean isRemoved = false;

	private final Body body;

	/**
	 * Constructs a new rail object and deletes every vertex in r, which is on a "straight line".
	 * @param body The body of which this rail is made of.
	 * @param r The list of vectors describing the corresponding rail.
	 * @param surface The surface of the rail.
	 * @param rrc The Rail Removal Callback which indicates when this rail should be removed.
	 * @param acb The ActiveCallback which indicates when the rail should be usable.
	 */
	public Rail(Body body, List<Vector2> r, Surface surface, RailManager.IRemoveCallback rrc, RailManager.IActiveCallback acb) {
		this.body = body;
		this.surface = surface;

		// Removes every interior vertex whose incoming and outgoing directions differ by less than
		// 0.01 rad, so collinear runs collapse to their endpoints. Removing shifts the list left,
		// so current is stepped back to recheck the new neighbour. This mutates the caller's list.
		for (int current = 1; current < r.size() - 1; current++) {
			float ld = (float) Math.atan2(r.get(current - 1).y - r.get(current).y, r.get(current - 1).x - r.get(current).x);
			float nd = (float) Math.atan2(r.get(current).y - r.get(current + 1).y, r.get(current).x - r.get(current + 1).x);
			// Compares raw atan2 angles, so two directions on either side of the ±pi seam are
			// never merged even when nearly parallel.
			if (Math.abs(ld - nd) < 0.01f) {
				r.remove(current);
				current--;
			}
		}

		// Chain vertices are stored relative to the body position, because the fixture is attached
		// to that body.
		Vector2[] tmp = new Vector2[r.size()];
		for (int i = 0; i < r.size(); i++) {
			tmp[i] = new Vector2( // make it relative
					r.get(i).x - body.getPosition().x,
					r.get(i).y - body.getPosition().y
			);
		}

		// create the fixture
		this.f = Box2DUtils.createChainFixture(
				body, tmp, 0,
				0,
				FC.Rail,
				new FC[] {FC.Rail},
				true, this
		);

		this.shape = (ChainShape)f.getShape();

		// setup the callbacks
		this.rrc = rrc;
		this.acb = acb;

		// cache
		this.numVertices = shape.getVertexCount();
		// For a static body the absolute vertex positions never change, so the body offset is
		// added once here. For any other body it is added on every read.
		this.staticBody = body.getType() == BodyDef.BodyType.StaticBody;
		preloadedVertexPositions = new Vector2[shape.getVertexCount()];
		for (int i = 0; i < preloadedVertexPositions.length; ++i) {
			preloadedVertexPositions[i] = new Vector2();
			shape.getVertex(i, preloadedVertexPositions[i]);
			if (staticBody) preloadedVertexPositions[i].add(body.getPosition());
		}
	}

	/**
	 * Checks whether the rail should be removed. If so its fixture is destroyed.
	 * @return true iff the rail was removed (i.e. the rail set needs to be updated)
	 */
	public boolean checkForRemoval() {
		// Must be called only once per rail, because the fixture is destroyed on the first
		// positive answer.
		assert !isRemoved;
		assert this.rrc != null;

		if (this.rrc.shouldBeRemoved()) {
			this.body.destroyFixture(f);
			this.isRemoved = true;
			return true;
		} else return false;
	}


	// OPTIMIZATION VARS
	/**
	 * Caches the number of vertices, so that no virtual call to shape.getVertexCount() is needed.
	 */
	private final int numVertices;
	/**
	 * Indicates whether the body type is static.
	 */
	private final boolean staticBody;
	/**
	 * During creation we read out the vertices of the shape once and then only access this array.
	 * For static bodies the positions are already transformed from relative to absolute.
	 */
	private final Vector2[] preloadedVertexPositions;

	// Public interface

	public int getNumVertices() {
		return numVertices;
	}

	/**
	 * Returns absolute coordinates for any body type. The caller supplies v, so no allocation
	 * happens per call.
	 */
	public void getVertex(int index, Vector2 v) {
		v.set(preloadedVertexPositions[index]);
		if (!staticBody) v.add(body.getPosition());
	}

	public float getLastVertexX() {
		float r = preloadedVertexPositions[preloadedVertexPositions.length - 1].x;

		if (!staticBody) r += body.getPosition().x;
		return r;
	}

	public float getFirstVertexX() {
		float r = preloadedVertexPositions[0].x;

		if (!staticBody) r += body.getPosition().x;
		return r;
	}

	/**
	 * Static rails report Vector2.Zero, the shared constant, so callers must not modify the
	 * returned vector.
	 */
	public Vector2 getVelocity() {
		return staticBody ? Vector2.Zero : this.body.getLinearVelocity();
	}

	public boolean isRemoved() {
		return this.isRemoved;
	}

	/**
	 * A rail without an active callback is always active.
	 */
	public boolean isActive() {
		return acb == null || acb.isActive();
	}

	public Surface getSurface() {
		return surface;
	}
}
