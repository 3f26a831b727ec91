package utils;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class MathUtils {
	/**
	 * Shared, unseeded generator, so results differ between runs.
	 */
	private static final Random random = new Random();
	private static final float PI2 = (float) Math.PI * 2;
	// cross products below this count as collinear
	private static final float EPS = 1e-5f;
	// Box2D polygons take at most 8 vertices
	private static final int MAX_POLYGON_VERTICES = 8;
	/**
	 * Only read and written inside the synchronized createID.
	 */
	private static long lastID = 0;

	public interface IProbabilityChecker<T> {
		float getAbsoluteProbability(T e);
	}

	/**
	 * @return uniform in [0, 1)
	 */
	public static float randomFloat() {
		return random.nextFloat();
	}

	/**
	 * @return uniform in [0, max)
	 */
	public static float randomFloat(float max) {
		return random.nextFloat() * max;
	}

	/**
	 * @return uniform in [min, max)
	 */
	public static float randomFloat(float min, float max) {
		// With max below min the result lies in (max, min] instead.
		return min + random.nextFloat() * (max - min);
	}

	/**
	 * @return uniform in 0..max, both inclusive; 0 when max is below 0
	 */
	public static int randomInteger(int max) {
		return randomInteger(0, max);
	}

	/**
	 * @return uniform in min..max, both inclusive
	 */
	public static int randomInteger(int min, int max) {
		// Truncation maps [0, max - min + 1) onto 0..max - min, e.g. 2..4 gives 2, 3 or 4; max -
		// min + 1 must fit in an int.
		return min + (int) (random.nextDouble() * (max - min + 1));
	}

	public static boolean randomBool() {
		return random.nextBoolean();
	}

	/**
	 * Weighted random index, e.g. weights {3, 1} give 0 three times as often as 1.
	 */
	public static int randomIndex(Float[] relativeProbs) {
		// An empty array returns -1; a null weight throws on unboxing.
		float sum = 0;
		for (Float p : relativeProbs)
			sum += p;
		float r = randomFloat(sum);
		for (int i = 0; i < relativeProbs.length; i++) {
			r -= relativeProbs[i];
			// Strictly below zero, so a zero weight is never picked here, only possibly by the
			// fallback.
			if (r < 0)
				return i;
		}
		// only reached through rounding
		return relativeProbs.length - 1;
	}

	public static <T> T randomElement(List<T> list) {
		// Throws for an empty list, since nextInt rejects a bound of 0.
		return list.get(random.nextInt(list.size()));
	}

	/**
	 * Weighted pick; relativeProbs[i] is the weight of the i-th element.
	 */
	public static <T> T randomElement(List<T> list, Float[] relativeProbs) {
		// The index comes from the weights, so the array must be no longer than the list.
		return list.get(randomIndex(relativeProbs));
	}

	/**
	 * Weighted pick with the weights given by the checker; never null for a non-empty list.
	 */
	public static <T> T randomElement(List<T> list, IProbabilityChecker<T> checker) {
		// getAbsoluteProbability runs twice per element and must return the same value both times.
		float sum = 0;
		for (T e : list)
			sum += checker.getAbsoluteProbability(e);
		float r = randomFloat(sum);
		T picked = null;
		for (T e : list) {
			picked = e;
			r -= checker.getAbsoluteProbability(e);
			if (r < 0)
				break;
		}
		// Ends on the last element when rounding leaves r at or above 0; an empty list gives null.
		return picked;
	}

	/**
	 * @return a new vector v + (dx, dy); v is left unchanged
	 */
	public static Vector2 offsetVector2(Vector2 v, float dx, float dy) {
		return new Vector2(v.x + dx, v.y + dy);
	}

	/**
	 * Clamps to [0, 1].
	 */
	public static float clamp(float x) {
		return clamp(x, 0, 1);
	}

	public static float clamp(float v, float min, float max) {
		return Math.max(min, Math.min(max, v));
	}

	/**
	 * @return the smallest power of two that is at least n, e.g. 504 gives 512
	 */
	public static int nextPow2(int n) {
		// n of 0 or below gives 1; n must be at most 2^30, or the shift wraps to 0 and the loop
		// never ends.
		int p = 1;
		while (p < n)
			p <<= 1;
		return p;
	}

	public static boolean pointInPolygon(float x, float y, Vector2[] poly) {
		return pointInPolygon(x, y, Arrays.asList(poly));
	}

	/**
	 * Even-odd test; a repeated closing vertex is allowed.
	 */
	public static boolean pointInPolygon(float x, float y, List<Vector2> poly) {
		boolean inside = false;
		// j trails i, so the closing edge from the last vertex to the first is tested too.
		for (int i = 0, j = poly.size() - 1; i < poly.size(); j = i++) {
			Vector2 a = poly.get(i), b = poly.get(j);
			// The y test excludes horizontal edges, so the division never has a zero denominator.
			if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x)
				inside = !inside;
		}
		return inside;
	}

	public static float getDistanceToSegment(Vector2 a, Vector2 b, Vector2 p) {
		return getDistanceToSegment(a, b, p.x, p.y);
	}

	public static float getDistanceToSegment(Vector2 a, Vector2 b, float px, float py) {
		return Intersector.distanceSegmentPoint(a.x, a.y, b.x, b.y, px, py);
	}

	/**
	 * @return a new vector, the point of segment ab closest to p
	 */
	public static Vector2 getClosestPointOnSegment(Vector2 a, Vector2 b, Vector2 p) {
		return Intersector.nearestSegmentPoint(a, b, p, new Vector2());
	}

	/**
	 * @return a - b wrapped into [-PI, PI]
	 */
	public static float getSignedAngleDist(float a, float b) {
		// Java % keeps the sign of a - b, so d starts in (-2PI, 2PI); e.g. a 0.1, b 6.2 gives
		// -6.1, then about 0.18.
		float d = (a - b) % PI2;
		if (d > Math.PI)
			d -= PI2;
		else if (d < -Math.PI)
			d += PI2;
		return d;
	}

	/**
	 * Moves cur towards (tx, ty) by at most step.
	 */
	public static void move(Vector2 cur, float tx, float ty, float step) {
		float dist = cur.dst(tx, ty);
		// Also handles dist 0 without dividing by zero, as long as step is not negative.
		if (dist <= step)
			cur.set(tx, ty);
		else
			cur.add((tx - cur.x) / dist * step, (ty - cur.y) / dist * step);
	}

	/**
	 * Launch angle (0 is +x, PI/2 is up) of the high arc that reaches (dx, dy) with speed v under
	 * the downward gravity g (positive).
	 * 
	 * @return NaN when the target is out of reach
	 */
	public static float findThrowAngle(float v, float dx, float dy, float g) {
		float v2 = v * v;
		// A negative value under the root means out of reach; sqrt gives NaN, which atan2 passes
		// on. Taking +root picks the steeper arc.
		float root = (float) Math.sqrt(v2 * v2 - g * (g * dx * dx + 2 * dy * v2));
		// atan2 keeps the quadrant, so a negative dx gives an angle between PI/2 and PI.
		return (float) Math.atan2(v2 + root, g * dx);
	}

	/**
	 * Splits a simple polygon into convex parts of at most 8 vertices: ear clipping, then merging
	 * neighbouring parts while they stay convex. The parts are counter-clockwise and hold copies of
	 * the vertices; poly is left unchanged.
	 */
	public static List<Vector2[]> convexifyPolygon(Vector2[] poly) {
		List<Vector2> rest = new ArrayList<>(Arrays.asList(poly));
		// Ears are recognised by cross > 0, which needs counter-clockwise order.
		if (signedArea(rest) < 0)
			Collections.reverse(rest);
		List<List<Vector2>> parts = new ArrayList<>();
		boolean cut = true;
		// Stops after a pass that cuts nothing; any remainder larger than a triangle is then left
		// out of the result.
		while (rest.size() > 3 && cut) {
			cut = false;
			int n = rest.size();
			for (int i = 0; i < n && !cut; i++) {
				Vector2 a = rest.get((i + n - 1) % n), b = rest.get(i), c = rest.get((i + 1) % n);
				float cr = cross(a, b, c);
				// collinear vertices span no area and are dropped
				if (Math.abs(cr) < EPS) {
					// Removing shifts the indices, so the pass ends and n is taken again.
					rest.remove(i);
					cut = true;
				} else if (cr > 0 && isEar(rest, a, b, c)) {
					// The ear keeps the same Vector2 objects, which merge matches by identity.
					parts.add(new ArrayList<>(Arrays.asList(a, b, c)));
					rest.remove(i);
					cut = true;
				}
			}
		}
		// A degenerate final triangle is dropped.
		if (rest.size() == 3 && Math.abs(cross(rest.get(0), rest.get(1), rest.get(2))) >= EPS)
			parts.add(rest);

		// Merge parts across shared edges while the result stays convex and small enough.
		boolean merged = true;
		while (merged) {
			merged = false;
			for (int i = 0; i < parts.size() && !merged; i++) {
				for (int j = i + 1; j < parts.size() && !merged; j++) {
					List<Vector2> m = merge(parts.get(i), parts.get(j));
					if (m != null) {
						parts.set(i, m);
						parts.remove(j);
						// Parts shifted, so the scan starts over from the first pair.
						merged = true;
					}
				}
			}
		}

		List<Vector2[]> res = new ArrayList<>();
		for (List<Vector2> p : parts) {
			// Copies are made only here, after merging has relied on identity.
			Vector2[] arr = new Vector2[p.size()];
			for (int i = 0; i < arr.length; i++)
				arr[i] = new Vector2(p.get(i));
			res.add(arr);
		}
		return res;
	}

	/**
	 * Joins two counter-clockwise parts that share an edge (same vertex objects), or returns null
	 * when they share none or the union is not convex or has more than 8 vertices.
	 */
	private static List<Vector2> merge(List<Vector2> p, List<Vector2> q) {
		int np = p.size(), nq = q.size();
		for (int i = 0; i < np; i++) {
			Vector2 u = p.get(i), v = p.get((i + 1) % np);
			// indexOf compares by value; the next check then requires the very same object.
			int j = q.indexOf(v);
			// In counter-clockwise order a shared edge runs u to v in p and v to u in q.
			if (j < 0 || q.get((j + 1) % nq) != u)
				continue;
			// p from v round to u, then the rest of q after u
			List<Vector2> m = new ArrayList<>();
			for (int k = 0; k < np; k++)
				m.add(p.get((i + 1 + k) % np));
			// Starting at k 2 skips v and u, which the copy of p already holds.
			for (int k = 2; k < nq; k++)
				m.add(q.get((j + k) % nq));
			// The size check stops at a triangle, so a merge never shrinks below three vertices.
			for (int k = 0; k < m.size() && m.size() > 3; k++) {
				int n = m.size();
				float cr = cross(m.get((k + n - 1) % n), m.get(k), m.get((k + 1) % n));
				// Any clockwise turn means the union is not convex.
				if (cr < -EPS)
					return null;
				// Collinear joins are removed; k-- revisits the vertex that moved into slot k.
				if (cr < EPS)
					m.remove(k--);
			}
			return m.size() <= MAX_POLYGON_VERTICES ? m : null;
		}
		return null;
	}

	private static boolean isEar(List<Vector2> poly, Vector2 a, Vector2 b, Vector2 c) {
		for (Vector2 p : poly) {
			// Points on the triangle's edges count as inside, so an ear touching another vertex is
			// refused.
			if (p != a && p != b && p != c && cross(a, b, p) >= 0 && cross(b, c, p) >= 0 && cross(c, a, p) >= 0)
				return false;
		}
		return true;
	}

	// > 0 when a, b, c turn counter-clockwise
	private static float cross(Vector2 a, Vector2 b, Vector2 c) {
		return (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
	}

	private static float signedArea(List<Vector2> poly) {
		float area = 0;
		for (int i = 0, j = poly.size() - 1; i < poly.size(); j = i++)
			area += poly.get(j).x * poly.get(i).y - poly.get(i).x * poly.get(j).y;
		// Shoelace sum, positive for counter-clockwise order.
		return area / 2;
	}

	/**
	 * Reverses v in place when it runs clockwise.
	 */
	public static void makePolygonCCW(Vector2[] v) {
		// Arrays.asList writes through to the array, so reversing the list reverses v.
		if (signedArea(Arrays.asList(v)) < 0)
			Collections.reverse(Arrays.asList(v));
	}

	/**
	 * A fresh entity id based on the clock, so ids from different editing sessions differ; ids
	 * made within the same millisecond count up.
	 */
	public static synchronized long createID() {
		// The max with lastID + 1 keeps ids increasing even when the clock stalls or steps back.
		lastID = Math.max(lastID + 1, System.currentTimeMillis());
		return lastID;
	}
}
