/*
 * Records two corners of an axis-aligned box from successive set calls and derives its size,
 * center and corner extremes once both corners exist. While only the first corner is set, draw
 * previews the box against a live cursor position. move shifts a finished box, and clear starts
 * over.
 */
package mapeditor;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

import utils.ShapeDrawer;

public class BoxMaker {
	// Fields
	private Vector2 p1;
	private Vector2 p2;
	
	/**
	 * The first call fixes p1, and every later call replaces p2, so the second corner can be
	 * placed again and again until clear is called.
	 */
	public void set(Vector2 p) {
		if (p1 == null) {
			p1 = new Vector2(p);
		} else {
			p2 = new Vector2(p);
		}
	}
	
	public void clear() {
		p2 = null;
		p1 = null;
	}
	
	public boolean isFinished() {
		return p1 != null && p2 != null;
	}
	
	/**
	 * Requires both corners. Example: p1 (2,5) and p2 (6,1) give size (4,4), center (4,3),
	 * bottom-left (2,1) and top-right (6,5).
	 */
	public Vector2 getSize() {
		assert(isFinished());
		return new Vector2(Math.abs(p1.x - p2.x), Math.abs(p1.y - p2.y));
	}
	
	public Vector2 getCenter() {
		assert(isFinished());
		return new Vector2((p1.x + p2.x) / 2f, (p1.y + p2.y) / 2f);
	}
	
	public void draw(SpriteBatch sb, Camera camera, Vector2 curPos) {
		if (p1 != null) {
			Vector2 p2;
			if (this.p2 != null) {
				p2 = this.p2;
			} else {
				p2 = curPos;
			}
			ShapeDrawer.begin(camera.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.RED);
			float x = Math.min(p1.x, p2.x);
			float y = Math.min(p1.y, p2.y);
			float width = Math.abs(p1.x - p2.x);
			float height = Math.abs(p1.y - p2.y);
			ShapeDrawer.rect(x * 8f, y * 8f,
					width * 8f, height * 8f);
			ShapeDrawer.end(sb);
		}
	}

	public Vector2 getBottomLeft() {
		assert(isFinished());
		return new Vector2(Math.min(p1.x, p2.x), Math.min(p1.y, p2.y));
	}

	public Vector2 getTopRight() {
		assert(isFinished());
		return new Vector2(Math.max(p1.x, p2.x), Math.max(p1.y, p2.y));
	}

	public void move(int dx, int dy) {
		assert(isFinished());
		p1.x += dx; p2.x += dx;
		p1.y += dy; p2.y += dy;
	}
}
