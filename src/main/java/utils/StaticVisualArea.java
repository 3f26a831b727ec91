package utils;

import com.badlogic.gdx.math.Vector2;

/**
 * Visual area with a fixed centre and size, in game coordinates.
 */
public class StaticVisualArea implements IVisualArea {

	/**
	 * final, so the area never moves or resizes after construction.
	 */
	private final float x, y, w, h;

	public StaticVisualArea(float x, float y, float w, float h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	/**
	 * The centre is copied, so later moves of the given vector do not move the area.
	 */
	public StaticVisualArea(Vector2 center, float w, float h) {
		this(center.x, center.y, w, h);
	}

	@Override
	public float getX() {
		return x;
	}

	@Override
	public float getY() {
		return y;
	}

	@Override
	public float getW() {
		return w;
	}

	@Override
	public float getH() {
		return h;
	}
}
