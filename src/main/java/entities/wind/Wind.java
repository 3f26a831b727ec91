/*
 * A wind current along a spline through authored control points. WindData pads the points at both
 * ends, fits a cubic BSpline through them, measures its knot-path length, and samples centre
 * points with unit normals and band thickness. getCurrent maps a position to a direction along the
 * spline, scaled by the caller's multiplier and faded over the last 2 units. WindRepresentation
 * draws debug lines when the "wind" flag is active, and always draws particles that move along
 * randomly offset paths inside the band and leave trails. The wind entity never reports dead.
 */
package entities.wind;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;

import utils.BSpline;
import utils.Box2DUtils;
import utils.DFM;
import utils.MySpriteBatch;
import utils.ShapeDrawer;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class Wind extends Entity<Wind.WindData> {
	public Wind(WindData data) {
		super(data, null);
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
	}

	@Override
	public void destroy(boolean silent) {
		super.destroy(silent);
	}

	@Override
	public boolean isDead() {
		return false;
	}

	private Vector2 segmentStart = new Vector2();
	private Vector2 segmentEnd = new Vector2();
	/**
	 * These are scratch vectors for getCurrent. The returned value is ret itself, so each call
	 * overwrites the previous result, and callers that keep it must copy it.
	 */
	private Vector2 ret = new Vector2();
	
	public Vector2 getCurrent(Vector2 position, float multiplicator) {
		// locate gives the spline parameter for the position. A NaN result falls back to the start
		// of the spline.
		float t = d.centralSpline.locate(position);
		if (Float.isNaN(t))
			t = 0;
		// The direction comes from a chord of 0.01 in t. Near the end the chord is shifted back so
		// both samples stay within 1. For example, t=0.995 gives t2=1.005, so the chord runs from
		// 0.985 to 0.995.
		float t2 = t + 0.01f;
		if (t2 > 1) {
			t2 = t;
			t -= 0.01f;
		}
		d.centralSpline.valueAt(segmentStart, t);
		d.centralSpline.valueAt(segmentEnd, t2);
		float dir = (float) Math.atan2(segmentEnd.y - segmentStart.y, segmentEnd.x - segmentStart.x);
		// t*length approximates the distance along the wind, and over the last 2 units the
		// strength ramps linearly to zero. For example, with length 20 and t=0.95: 19-18=1, so the
		// multiplicator is halved.
		if (t * d.length > d.length - 2)
			multiplicator *= 1 - ((t * d.length - (d.length - 2)) / 2);
		ret.set((float) Math.cos(dir) * multiplicator, (float)Math.sin(dir) * multiplicator);
		return ret;
	}
	
	public static class WindData extends EntityData {
		/**
		 * Holds a sampled point on the central spline, its unit normal, and the band width at that
		 * point.
		 */
		private static class ControlPoint {
			public final Vector2 position = new Vector2();
			public final Vector2 normal = new Vector2();
			public final float thickness;
			
			public ControlPoint(Vector2 position, Vector2 normal, float thickness) {
				this.position.set(position);
				this.normal.set(normal);
				this.thickness = thickness;
			}
		}
		
		/**
		 * Filled in the constructor with one entry per knot of the spline, and used for debug
		 * drawing and for building particle paths.
		 */
		private final List<Wind.WindData.ControlPoint> cp = new ArrayList<>();
		
		@ElementArray
		private final Vector2[] controlPoints;
		
		@ElementArray
		private final Float[] thickness;
		
		private final BSpline<Vector2> centralSpline;
		public final float length;
		
		public WindData(	@Element(name = "position") Vector2 position, @ElementArray(name = "controlPoints") Vector2[] controlPoints,
							@ElementArray(name = "thickness") Float[] thickness, @Attribute(name = "sid") long sid) {
			super(position, sid);
			// The assert is only checked when assertions are enabled. At least two control points
			// are needed for the end directions below.
			assert thickness.length == controlPoints.length;
			this.controlPoints = controlPoints;
			this.thickness = thickness;
			List<Vector2> tmp = new ArrayList<>();
			for (Vector2 cp : controlPoints)
				tmp.add(cp);
			// firstDir points from the second point toward the first, outward past the start;
			// lastDir likewise points outward past the end.
			float firstDir = (float) Math.atan2(tmp.get(0).y - tmp.get(1).y, tmp.get(0).x - tmp.get(1).x);
			float lastDir = (float) Math.atan2(tmp.get(tmp.size() - 1).y - tmp.get(tmp.size() - 2).y, tmp.get(tmp.size() - 1).x - tmp.get(tmp.size() - 2).x);
			// One point is prepended one unit beyond the start, and two are appended one unit
			// apart beyond the end, both along the end directions.
			tmp.add(0, utils.MathUtils.offsetVector2(tmp.get(0), (float)Math.cos(firstDir) * 1, (float)Math.sin(firstDir) * 1));
			tmp.add(utils.MathUtils.offsetVector2(tmp.get(tmp.size() - 1), (float)Math.cos(lastDir) * 1, (float)Math.sin(lastDir) * 1));
			tmp.add(utils.MathUtils.offsetVector2(tmp.get(tmp.size() - 1), (float)Math.cos(lastDir) * 1, (float)Math.sin(lastDir) * 1));
			centralSpline = new BSpline<>(tmp.toArray(new Vector2[0]), 3, false);
			// The length is the sum of straight distances between consecutive knots, a polyline
			// approximation of the curve.
			float l = 0;
			Vector2 cur = new Vector2(centralSpline.knots.first());
			for (int i=1; i<centralSpline.knots.size; i++) {
				Vector2 next = centralSpline.knots.get(i);
				l += cur.dst(next);
				cur.set(next.x, next.y);
			}
			this.length = l;
			cur = new Vector2();
			Vector2 next = new Vector2();
			Vector2 prev = new Vector2();
			int numSegments = centralSpline.knots.size;
			centralSpline.valueAt(cur, 0);
			// Samples are taken at t=i/numSegments. Each normal uses the average of the forward
			// and backward differences, or only the forward one at i=0. For example, with 10 knots
			// the sample at t=0.3 uses the points at 0.2 and 0.4.
			for (int i=0; i<numSegments; i++) {
				float t = (float)(i + 1) / numSegments;
				centralSpline.valueAt(next, t);
				float dx = next.x - cur.x;
				float dy = next.y - cur.y;
				if (i > 0) {
					float t2 = (float)(i - 1) / numSegments;
					centralSpline.valueAt(prev, t2);
					dx = ((cur.x - prev.x) + dx)/2;
					dy = ((cur.y - prev.y) + dy)/2;
				}
				// (dy, -dx) turns the direction a quarter turn clockwise and is then normalized to
				// unit length.
				Vector2 n = new Vector2(dy, -dx);
				n.nor();
				// thickness is indexed by sample, so it needs at least numSegments entries.
				cp.add(new Wind.WindData.ControlPoint(cur, n, thickness[i]));
				cur.set(next);
			}
		}
	}
	
	private class WindRepresentation extends Representation {
		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			// The debug view draws the centre polyline in red, a green full-thickness cross line
			// at each sample, and then each particle path. All coordinates are scaled by 8.
			if (DFM.isActive("wind")) {
				ShapeDrawer.begin(c.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.RED);
				// cp needs at least one entry; with exactly one, no segments are drawn and last is
				// index 0.
				int numSegments = d.cp.size() - 1;
				for (int i=0; i<numSegments; i++) {
					Vector2 cur = d.cp.get(i).position;
					Vector2 next = d.cp.get(i + 1).position;
					ShapeDrawer.line(cur.x * 8, cur.y * 8, next.x * 8,     next.y * 8);
					ShapeDrawer.setColor(0, 1, 0, 1);
					ShapeDrawer.line(	cur.x * 8 + d.cp.get(i).normal.x * d.cp.get(i).thickness / 2 * 8,
										cur.y * 8 + d.cp.get(i).normal.y * d.cp.get(i).thickness / 2 * 8,
										cur.x * 8 - d.cp.get(i).normal.x * d.cp.get(i).thickness / 2 * 8,
										cur.y * 8 - d.cp.get(i).normal.y * d.cp.get(i).thickness / 2 * 8);
					ShapeDrawer.setColor(1, 0, 0, 1);
				}
				ShapeDrawer.setColor(0, 1, 0, 1);
				WindData.ControlPoint last = d.cp.get(numSegments);
				ShapeDrawer.line(	last.position.x * 8 + last.normal.x * last.thickness / 2 * 8,
									last.position.y * 8 + last.normal.y * last.thickness / 2 * 8,
									last.position.x * 8 - last.normal.x * last.thickness / 2 * 8,
									last.position.y * 8 - last.normal.y * last.thickness / 2 * 8);
				ShapeDrawer.end(sb);
				for (Path p : paths)
					p.drawDebug(sb, c);
			}
			Color tmp = new Color(1, 1, 1, 0.1f);
			ShapeDrawer.begin(c.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Filled, tmp);
			// Blending is enabled so the particles' low-alpha trails blend over what is already
			// drawn.
			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			for (Particle p : particles)
				p.draw(sb, c);
			ShapeDrawer.end(sb);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			for (Particle p : particles)
				p.update(dTime);
		}

		{
			// The visible area is the control points' bounding box, grown by 10 units on each
			// side.
			float minX, maxX, minY, maxY;
			minX = minY = Float.MAX_VALUE;
			maxX = maxY = -Float.MAX_VALUE;
			for (Vector2 kp : d.controlPoints) {
				minX = Math.min(minX, kp.x - 10);
				maxX = Math.max(maxX, kp.x + 10);
				minY = Math.min(minY, kp.y - 10);
				maxY = Math.max(maxY, kp.y + 10);
			}
			visualArea = new StaticVisualArea(minX, minY, maxX - minX, maxY - minY);
		}

		private final List<Path> paths = new ArrayList<>();
		private final List<Particle> particles = new ArrayList<>();
		
		{
			int i,k;
			// The field initializers above run before this block, so the lists exist here. The
			// path count is the summed thickness divided by half the sample count, computed in
			// integer arithmetic. For example, 10 samples of thickness 2 give 20/5 = 4 paths.
			float averageThickness = 0;
			for (i=0; i<d.cp.size(); i++)
				averageThickness += d.cp.get(i).thickness;
			averageThickness /= d.cp.size() / 2;
			for (k=0; k<averageThickness; k++) {
				// center chooses a lateral position across the band, from one edge (-1) to the
				// other (1). Each point then gets its own jitter of up to 0.2 units along the
				// normal.
				float center = MathUtils.random(-1f, 1f);
				ArrayList<Vector2> p = new ArrayList<>();
				for (i=0; i<d.cp.size(); i++) {
					Vector2 cp = new Vector2(d.cp.get(i).position);
					cp.add(d.cp.get(i).normal.x * center * (d.cp.get(i).thickness / 2), d.cp.get(i).normal.y * center * (d.cp.get(i).thickness / 2));
					float offset = MathUtils.random(-0.2f, 0.2f);
					cp.add(d.cp.get(i).normal.x * offset, d.cp.get(i).normal.y * offset);
					p.add(cp);
				}
				paths.add(new Path(p));
			}
			// The particle count grows with wind length times averageThickness/30. Each particle
			// picks a random path, so paths must be non-empty whenever a particle is created.
			for (k=0; k<d.length * averageThickness / 30; k++)
				particles.add(new Particle(utils.MathUtils.randomElement(paths)));
		}
	}
	
	/**
	 * A smooth particle route whose length is the polyline length of the given points; Particle
	 * uses it to turn elapsed time into a spline parameter.
	 */
	private static class Path {
		private final float length;
		private final CatmullRomSpline<Vector2> spline;

		public Path(List<Vector2> positions) {
			float l = 0;
			Vector2 cur = new Vector2(positions.get(0));
			for (int i=1; i<positions.size(); i++) {
				Vector2 next = positions.get(i);
				l += cur.dst(next);
				cur.set(next.x, next.y);
			}
			this.length = l;
			// The first and last points are duplicated because each Catmull-Rom segment needs a
			// neighbour on both sides, so this lets the curve reach both ends. This changes the
			// caller's list.
			positions.add(0, positions.get(0));
			positions.add(positions.get(positions.size() - 1));
			this.spline = new CatmullRomSpline<>(positions.toArray(new Vector2[0]), false);
		}
		
		public void drawDebug(SpriteBatch sb, Camera c) {
			ShapeDrawer.begin(c.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.BLUE);
			ShapeDrawer.drawSpline(spline, 100, 8);
			ShapeDrawer.end(sb);
		}
		
		public void get(Vector2 out, float t) {
			spline.valueAt(out, t);
		}
		
		public float getLength() {
			return length;
		}
	}
	
	/**
	 * Moves along its path and keeps a ring buffer of its last TRAIL_SIZE positions for drawing a
	 * trail.
	 */
	private static class Particle {
		private static final int TRAIL_SIZE = 50;
		private static final float FADE_LENGTH = 5;
		
		private float dir = 0;
		private final TextureRegion tr = TextureLoader.loadPacked("entities", "windParticle");
		private final Vector2 position = new Vector2();
		private final List<Vector2> previousPositions = new ArrayList<>();
		private final Path path;
		private float t;
		private int curIndex = 0;
		
		public Particle(Path path) {
			this.path = path;
			// The particle starts at a random point on its path, with the whole trail collapsed
			// onto that point.
			t = MathUtils.random(0f, 1f);
			path.get(position, t);
			for (int i=0; i<TRAIL_SIZE; i++)
				previousPositions.add(new Vector2(position));
		}
		
		public void update(float dTime) {
			// Scaling by the path length gives about 10 units per second on any path. For example,
			// length 40 and dTime 0.016 add 0.004 to t.
			t += (dTime / path.getLength()) * 10;
			boolean loop = false;
			// Past the end, t wraps back toward the start. On a wrap the whole trail is collapsed
			// onto the new position, so no streak is drawn across the path.
			while (t > 1) {
				t -= 1;
				loop = true;
			}
			// curIndex marks the newest slot, so advancing it overwrites the oldest position.
			curIndex ++;
			curIndex %= TRAIL_SIZE;
			path.get(position, t);
			previousPositions.get(curIndex).set(position);
			int prevIndex = curIndex - 1;
			if (prevIndex < 0)
				prevIndex = TRAIL_SIZE - 1;
			dir = (float)Math.atan2(position.y - previousPositions.get(prevIndex).y, position.x - previousPositions.get(prevIndex).x);
			if (loop)
				for (Vector2 p : previousPositions)
					p.set(previousPositions.get(curIndex));
		}
		
		public void draw(SpriteBatch sb, Camera c) {
			float alpha = 0.1F;
			// Alpha fades in over the first FADE_LENGTH units of the path and fades out over the
			// last ones. For example, with path length 30 and t=0.1 the particle is 3 units in,
			// giving 0.1*3/5 = 0.06.
			if (t * path.getLength() < FADE_LENGTH)
				alpha *= (t * path.getLength()) / FADE_LENGTH;
			else if (t * path.getLength() > path.getLength() - FADE_LENGTH)
				alpha *= 1 - ((t * path.getLength() - (path.getLength() - FADE_LENGTH)) / FADE_LENGTH);
			ShapeDrawer.setColor(1, 1, 1, alpha);
			// The trail is drawn as TRAIL_SIZE-1 segments, walking backwards from the newest slot
			// and wrapping negative indices around the ring.
			for (int i=0; i<TRAIL_SIZE - 1; i++) {
				int cur = curIndex - i;
				int prev = curIndex - i - 1;
				if (cur < 0)
					cur += TRAIL_SIZE;
				if (prev < 0)
					prev += TRAIL_SIZE;
				Vector2 prevP = previousPositions.get(prev);
				Vector2 curP = previousPositions.get(cur);
				ShapeDrawer.rectLine(prevP.x * 8, prevP.y * 8, curP.x * 8, curP.y * 8, 1);
			}
		}
	}
}
