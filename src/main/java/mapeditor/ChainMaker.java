/*
 * Builds a polyline one vertex at a time. update computes a preview point from the mouse, snapping
 * its direction and length to the movement mode relative to the last committed vertex. add commits
 * that preview and remove undoes the last vertex, so update must run before add for the preview to
 * match the current mouse. act hands the committed vertices out and empties the stack, while draw
 * renders committed segments in red and the pending segment in yellow.
 */
package mapeditor;

import camera.Camera;
import camera.Camera.ConstraintSettings;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Vector2;

import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import utils.CardinalDirection8;
import utils.CardinalDirection8Utils;
import utils.Direction4;
import utils.Direction4Utils;

public class ChainMaker {
	// Nested
	public enum Movement { FourWay, EightWay, AllWay }
	
	// Fields
	private Stack<Vector2> positions = new Stack<>();
	private final ShapeRenderer sr = new ShapeRenderer();
	private final Vector2 curP = new Vector2();
	private final Movement movement;
	private final ConstraintSettings csH;
	private final ConstraintSettings csV;
	/**
	 * When positive, every new segment gets exactly this length instead of following the mouse
	 * distance.
	 */
	private final float forceLength;
	
	// Constructor
	public ChainMaker(Movement movement, ConstraintSettings csH, ConstraintSettings csV, float forceLength) {
		this.movement = movement;
		this.csH = csH;
		this.csV = csV;
		this.forceLength = forceLength;
	}
	
	public ChainMaker(Movement movement, ConstraintSettings csH, ConstraintSettings csV) {
		this(movement, csH, csV, 0);
	}
	
	/**
	 * Copies the vertices in insertion order before clearing, so the returned list is unaffected
	 * when the stack is reused.
	 */
	public List<Vector2> act() {
		List<Vector2> tmp = new LinkedList<>(positions);
		positions.clear();
		return tmp;
	}
	
	public void update(Camera c) {
		float exactPosX = c.getMouseLocationInWorldCoordsX(csH);
		float exactPosY = c.getMouseLocationInWorldCoordsY(csV);
		// With no vertex yet, the preview is just the camera's constrained mouse position, with no
		// direction snapping.
		if (positions.isEmpty()) {
			curP.set(exactPosX, exactPosY);
		} else {
			float dx = exactPosX - positions.peek().x;
			float dy = exactPosY - positions.peek().y;
			// Length is the larger of the two axis distances, so a snapped move reaches the mouse
			// along its dominant axis, and a diagonal move adds len to both axes.
			float len = Math.max(Math.abs(dx), Math.abs(dy));
			float d = (float)Math.atan2(dy, dx);
			float x = positions.peek().x;
			float y = positions.peek().y;
			
			// Example with AllWay, forceLength 2, a last vertex at (0,0) and the mouse at (3,4):
			// dx and dy become (1.2,1.6) along the same angle, and ToGrid on both axes then rounds
			// the point to (1,2).
			if (forceLength > 0) {
				len = forceLength;
				dx = (float)Math.cos(d) * len;
				dy = (float)Math.sin(d) * len;
			}
			if (movement == Movement.EightWay) {
				CardinalDirection8 dir = CardinalDirection8Utils.discretizeDirection(d);
				switch (dir) {
				case North: y += len; break;
				case NorthEast: y += len; x += len; break;
				case East: x += len; break;
				case SouthEast: x += len; y -= len; break;
				case South: y -= len; break;
				case SouthWest: x -= len; y -= len; break;
				case West: x -= len; break;
				case NorthWest: y += len; x -= len; break;
				}
			} else if (movement == Movement.FourWay) {
				Direction4 dir = Direction4Utils.discretizeDirection(d);
				switch (dir) {
				case Up: y += len; break;
				case Right: x += len; break;
				case Down: y -= len; break;
				case Left: x -= len; break;
				}
			} else {
				x += dx;
				y += dy;
			}
			
			curP.set(x, y);
			
			constraintPosition(curP, csH, csV);
		}
	}
	
	public void add() {
		// Skips a point that matches the last vertex within 0.00001, so clicking again without
		// moving adds no zero-length segment.
		if (positions.isEmpty() || !positions.peek().epsilonEquals(curP, 0.00001f)) {
			positions.add(new Vector2(curP.x, curP.y));
		}
	}
	
	public void remove() {
		if (!positions.isEmpty()) {
			positions.pop();
		}
	}
	
	public void draw(SpriteBatch sb, Camera camera) {
		// Flushing before and after keeps the sprite batch's queued draws in order around the
		// shape renderer's lines.
		sb.flush();
		sr.setProjectionMatrix(camera.getCombinedMatrix());
		sr.begin(ShapeType.Line);
		sr.setColor(1f, 0f, 0f, 1f);
		Vector2 last = null;
		for (Vector2 p : positions) {
			if (last != null) {
				sr.line(last.x * 8f, last.y * 8f,
						p.x * 8f, p.y * 8f);
			}
			last = p;
		}
		if (last != null) {
			sr.setColor(1f, 1f, 0f, 1f);
			sr.line(last.x * 8f, last.y * 8f,
					curP.x * 8f, curP.y * 8f);
		}
		sr.end();
		sb.flush();
	}
	
	private void constraintPosition(Vector2 position, ConstraintSettings csX,
			ConstraintSettings csY) {
		if (csX == ConstraintSettings.ToGrid) {
			position.x = Math.round(position.x);
		} else if (csX == ConstraintSettings.ToHalfGrid) {
			// Half-grid snapping, for example 1.3 becomes round(2.6) / 2 = 1.5.
			position.x = (float)Math.round(position.x * 2f) / 2f;
		}
		if (csY == ConstraintSettings.ToGrid) {
			position.y = Math.round(position.y);
		} else if (csY == ConstraintSettings.ToHalfGrid) {
			position.y = (float)Math.round(position.y * 2f) / 2f;
		}
	}
	
	public Vector2[] getVertices() {
		return positions.toArray(new Vector2[0]);
	}
	
	public void clear() {
		positions.clear();
	}
}
