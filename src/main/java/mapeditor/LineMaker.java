/*
 * Lets the user place a single grid-aligned line. update snaps the mouse to a grid point and, once
 * a start exists, forces the end preview onto one of four or eight directions from it. add fixes
 * the start and then the end, remove undoes them in reverse order, and draw shows a yellow preview
 * until the end is fixed and a red line after that.
 */
package mapeditor;

import camera.Camera;
import camera.Camera.ConstraintSettings;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Vector2;

import utils.CardinalDirection8;
import utils.CardinalDirection8Utils;
import utils.Direction4;
import utils.Direction4Utils;

public class LineMaker {
	// Fields
	private Vector2 end;
	private Vector2 start;
	private final ShapeRenderer sr = new ShapeRenderer();
	private final Vector2 curPos = new Vector2();
	private final boolean eightWay;
	
	// Constructor
	public LineMaker(boolean eightWay) {
		this.eightWay = eightWay;
	}
	
	public void update(Camera c) {
		float exactPosX = c.getMouseLocationInWorldCoordsX(ConstraintSettings.ToGrid);
		float exactPosY = c.getMouseLocationInWorldCoordsY(ConstraintSettings.ToGrid);
		if (start == null) {
			curPos.set(exactPosX, exactPosY);
		} else {
			// Offsets are truncated to whole cells. Example: start (2,2) and mouse (5,3) give dx
			// 3, dy 1 and len 3, and if the angle maps to Right in four-way mode the preview lands
			// on (5,2).
			int dx = (int)(exactPosX - start.x);
			int dy = (int)(exactPosY - start.y);
			int len = Math.max(Math.abs(dx), Math.abs(dy));
			float d = (float)Math.atan2(dy, dx);
			int x = (int)start.x;
			int y = (int)start.y;
			if (eightWay) {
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
			} else {
				Direction4 dir = Direction4Utils.discretizeDirection(d);
				switch (dir) {
				case Up: y += len; break;
				case Right: x += len; break;
				case Down: y -= len; break;
				case Left: x -= len; break;
				}
			}
			curPos.set(x, y);
		}
	}
	
	/**
	 * Once start is set, each further call overwrites end with the current preview.
	 */
	public void add() {
		if (start == null) {
			start = new Vector2(curPos);
		} else {
			end = new Vector2(curPos);
		}
	}
	
	/**
	 * Undoes one step per call, first the end and then the start.
	 */
	public void remove() {
		if (end != null) {
			end = null;
		} else if (start != null) {
			start = null;
		}
	}
	
	public void draw(SpriteBatch sb, Camera camera) {
		sb.flush();
		sr.setProjectionMatrix(camera.getCombinedMatrix());
		sr.begin(ShapeType.Line);
		sr.setColor(1f, 0f, 0f, 1f);
		if (start != null) {
			if (end == null) {
				sr.setColor(1f, 1f, 0f, 1f);
				sr.line(start.x * 8f, start.y * 8f,
						curPos.x * 8f, curPos.y * 8f);
			} else {
				sr.line(start.x * 8f, start.y * 8f,
						end.x * 8f, end.y * 8f);
			}
		}
		sr.end();
		sb.flush();
	}
	
	public Vector2 getStart() {
		return start;
	}
	
	public Vector2 getEnd() {
		return end;
	}
	
	public void clear() {
		end = null;
		start = null;
	}
}
