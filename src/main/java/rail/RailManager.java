package rail;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import java.util.LinkedList;
import java.util.List;

import utils.Box2DUtils;
import utils.ShapeDrawer;

public class RailManager {
	/**
	 * Each rail is made of a given body.
	 * If no body is given, a default static body of this rail manager is used.
	 */
	public class RailCandidate {
		public final Rail.Surface surface;
		public final boolean openStart;
		public final boolean openEnd;
		public final List<Vector2> l;
		public final Body body;
		/**
		 * The body position is only compared when merging candidates; the body angle is ignored.
		 */
		public final Vector2 bodyPosition; // check only position match, no angle match!
		public final IRemoveCallback rrc;
		private final IActiveCallback acb;

		public RailCandidate(List<Vector2> l, Body body, Vector2 bodyPosition, boolean openStart, boolean openEnd,
		                     Rail.Surface surface, IRemoveCallback rrc, IActiveCallback acb) {
			assert l != null;
			assert l.size() > 1;
			assert body != null;

			this.surface = surface;
			this.openStart = openStart;
			this.openEnd = openEnd;
			this.l = l;
			this.body = body;
			this.bodyPosition = bodyPosition;
			this.rrc = rrc;
			this.acb = acb;
		}

		public RailCandidate(List<Vector2> l, boolean openStart, boolean openEnd, Rail.Surface surface) {
			// Candidates without a body share the lazily created static body of this manager at
			// the origin.
			this(l, getDefaultBody(), new Vector2(), openStart, openEnd, surface, null, null);
		}
	}

	/**
	 * Lazily created default static body for rails.
	 */
	private Body _staticBody = null;

	private Body getDefaultBody() {
		if (_staticBody == null) {
			_staticBody = Box2DUtils.createBody(
					new Vector2(), BodyDef.BodyType.StaticBody, 0.0f, true);
		}
		return _staticBody;
	}

	private List<RailCandidate> candidates = new LinkedList<>();

	private List<Rail> staticRails = new LinkedList<>();
	private List<Rail> dynamicRails = new LinkedList<>();

	private boolean hardened = false;

	public void addCandidate(RailCandidate rc) {
		// Candidates are collected until harden(). Afterwards, addLateCandidate builds rails
		// directly without merging or end borders.
		assert !hardened;
		assert rc != null;
		candidates.add(rc);
	}

	public void addLateCandidate(RailCandidate rc) {
		assert hardened;
		assert rc != null;

		orientRC(rc);

		// Raise every vertex slightly.
		for (Vector2 v : rc.l) v.y += 0.030f;


		Rail r = new Rail(rc.body, rc.l, rc.surface, rc.rrc, rc.acb);

		if (rc.rrc != null) dynamicRails.add(r);
		else staticRails.add(r);
	}

	public void harden() {
		assert !this.hardened;

		// orient the candidates
		for (RailCandidate c : candidates) {
			orientRC(c);
		}

		// try merging the contained ones
		for (int i = 0; i < candidates.size(); i++) {
			RailCandidate c1 = candidates.get(i);

			for (int j = i + 1; j < candidates.size(); j++) {
				RailCandidate c2 = candidates.get(j);
				// only continuously perfectly match theirselves
				if (i != j) {
					// Endpoints closer than 0.01 start a merge only if both candidates are static,
					// share the same body, position and surface, and have no callbacks.
					if (c1.l.get(c1.l.size() - 1).epsilonEquals(c2.l.get(0), 0.01f) ||
							c1.l.get(0).epsilonEquals(c2.l.get(c2.l.size() - 1), 0.01f)) {
						// found a match -> only merge when possible
						// and the body is at the same position
						if (c1.body == c2.body && c1.bodyPosition.epsilonEquals(c2.bodyPosition, 0.0001f) &&
								// and not dynamic
								c1.rrc == null && c2.rrc == null &&
								c1.acb == null && c2.acb == null &&
								c1.surface == c2.surface) {

							// c1 is at i and c2 is at j > i, so after removing i, c2 has moved to
							// j - 1.
							candidates.remove(i);
							candidates.remove(j - 1); // because the first got removed already

							// The same 0.01 test decides the direction. Otherwise the
							// candidates are assumed to match start-to-end the other way.
							if (c1.l.get(c1.l.size() - 1).epsilonEquals(c2.l.get(0), 0.01f)) {

								// c1 and c2 overlap with the one of c1
								c1.l.remove(c1.l.size() - 1);

								List<Vector2> l3 = new LinkedList<>();
								l3.addAll(c1.l);
								l3.addAll(c2.l);

								candidates.add(
										new RailCandidate(
												l3, c1.body,
												c1.bodyPosition, c1.openStart,
												c2.openEnd, c1.surface,
												null,
												null
										)
								);
							} else {
								// c2 and c1 overlap with the one of c2
								c2.l.remove(c2.l.size() - 1);

								List<Vector2> l3 = new LinkedList<>();
								l3.addAll(c2.l);
								l3.addAll(c1.l);

								candidates.add(new RailCandidate(
										l3, c1.body,
										c1.bodyPosition, c2.openStart,
										c1.openEnd, c1.surface,
										null,
										null)
								);
							}

							// restart from the first candidate
							i = -1;
							j = 0;
							break;
						}
					}
				}
			}
		}

		// add the borders for open candidates
		float halfWidthRailCart = 0.4f;
		for (RailCandidate c : candidates) {
			assert (c.l.size() >= 2);
			if (c.openStart) {
				Vector2 first = c.l.get(0);
				Vector2 second = c.l.get(1);
				if (first.y > second.y) {
					c.l.add(0, new Vector2(first.x - halfWidthRailCart, first.y));
				} else if (first.y < second.y) {
					c.l.add(0, new Vector2(first.x - halfWidthRailCart, first.y - halfWidthRailCart));
				} else {
					c.l.add(0, new Vector2(first.x - halfWidthRailCart, first.y));
				}
			}

			if (c.openEnd) {
				Vector2 last = c.l.get(c.l.size() - 1);
				Vector2 secondLast = c.l.get(c.l.size() - 2);
				if (last.y > secondLast.y) {
					c.l.add(new Vector2(last.x + halfWidthRailCart, last.y));
				} else if (last.y < secondLast.y) {
					c.l.add(new Vector2(last.x + halfWidthRailCart, last.y - halfWidthRailCart));
				} else {
					c.l.add(new Vector2(last.x + halfWidthRailCart, last.y));
				}
			}
		}

		// Raise every vertex slightly.
		for (RailCandidate c : candidates) {
			for (Vector2 v : c.l) v.y += 0.030f;
		}

		// actually create the rails
		for (RailCandidate c : candidates) {
			// Candidates with a removal callback go to dynamicRails so that update() polls them.
			Rail r = new Rail(c.body, c.l, c.surface, c.rrc, c.acb);

			if (c.rrc != null) dynamicRails.add(r);
			else staticRails.add(r);
		}

		hardened = true;
	}

	private void orientRC(RailCandidate c) {
		// make sure it is left to right orientated.
		if (c.l.get(0).x > c.l.get(c.l.size() - 1).x) {
			// reverse
			List<Vector2> tmp = new LinkedList<>();
			for (int i = c.l.size() - 1; i >= 0; --i) {
				tmp.add(c.l.get(i));
			}
			c.l.clear();
			c.l.addAll(tmp);
		}
	}

	public void update(float dTime) {
		int s = dynamicRails.size();
		for (int i = 0; i < s; ++i) {
			Rail r = dynamicRails.get(i);
			if (r.checkForRemoval()) {
				// The index and the cached size are both decremented so that no element is skipped
				// after a removal.
				dynamicRails.remove(i);
				i--;
				s--;
			}
		}
	}

	public void drawDebug(SpriteBatch sb, Camera c) {
		ShapeDrawer.begin(c.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.RED);

		for (Rail rail : staticRails) {
			if (!rail.isActive()) ShapeDrawer.setColor(1, .5f, .5f, 1);
			else ShapeDrawer.setColor(1, 0, 0, 1);
			Vector2 last = null;
			int num = rail.getNumVertices();
			for (int i = 0; i < num; i++) {
				Vector2 p = new Vector2();
				rail.getVertex(i, p);
				if (last != null) {
					// Debug drawing scales world units by 8. Only static rails are drawn.
					ShapeDrawer.line(
							last.x * 8f, last.y * 8f,
							p.x * 8f, p.y * 8f);
				}
				last = p;
			}
		}

		ShapeDrawer.endBegin(ShapeRenderer.ShapeType.Filled);
		for (Rail rail : staticRails) {
			if (!rail.isActive()) ShapeDrawer.setColor(1, .5f, .5f, 1);
			else ShapeDrawer.setColor(1, 0, 0, 1);

			Vector2 start = new Vector2();
			rail.getVertex(0, start);
			ShapeDrawer.circle(start.x * 8f, start.y * 8f, 1);

			Vector2 end = new Vector2();
			rail.getVertex(rail.getNumVertices() - 1, end);
			ShapeDrawer.circle(end.x * 8f, end.y * 8f, 1);
		}
		ShapeDrawer.end(sb);

	}

	/**
	 * Resets the rail manager.
	 */
	public void reset() {
		// Clears only the lists. Rail fixtures and the default static body are left untouched.
		hardened = false;
		candidates.clear();
		staticRails.clear();
		dynamicRails.clear();
	}

	public RailCart requestCart(Body mainBody, Vector2 offsetPos, RailCart.EndBehaviour eb, float edgeThreshold) {
		return new RailCart(mainBody, offsetPos, eb, edgeThreshold);
	}

	public boolean isHardened() {
		return this.hardened;
	}

	public SimpleRailCart requestSimpleCart(Body mainBody, Vector2 offsetPos, float edgeThreshold) {
		return new SimpleRailCart(mainBody, offsetPos, edgeThreshold);
	}

	public interface IActiveCallback {
		/**
		 * @return true iff the corresponding rail is currently active
		 */
		boolean isActive();
	}

	public interface IRemoveCallback {
		/**
		 * @return true iff the corresponding rail should be removed
		 */
		boolean shouldBeRemoved();
	}
}
