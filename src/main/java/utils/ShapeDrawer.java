package utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;

/**
 * Debug shape drawing through one shared ShapeRenderer. begin ends the running batch and end
 * begins it again, so shapes can be drawn in the middle of sprite drawing.
 */
public final class ShapeDrawer {
	private static ShapeRenderer renderer;
	/**
	 * Shared scratch vectors; drawSpline overwrites them on every call.
	 */
	private static final Vector2 a = new Vector2(), b = new Vector2();

	private ShapeDrawer() {
	}

	public static void begin(Matrix4 projection, SpriteBatch batch, ShapeRenderer.ShapeType type, Color color) {
		// Ending only a drawing batch avoids end throwing on an idle one.
		if (batch.isDrawing()) {
			batch.end();
		}
		// Created on first use, on the GL thread.
		if (renderer == null) {
			renderer = new ShapeRenderer();
		}
		renderer.setProjectionMatrix(projection);
		renderer.begin(type);
		renderer.setColor(color);
	}

	public static void end(SpriteBatch batch) {
		renderer.end();
		// Begins unconditionally, even if begin found the batch idle; the batch must not already
		// be drawing.
		batch.begin();
	}

	/**
	 * Switches the shape type; the batch stays ended.
	 */
	public static void endBegin(ShapeRenderer.ShapeType type) {
		// The renderer must be running; it has to end before it can begin with another type.
		renderer.end();
		renderer.begin(type);
	}

	public static void setColor(float r, float g, float b, float a) {
		renderer.setColor(r, g, b, a);
	}

	public static void line(float x1, float y1, float x2, float y2) {
		renderer.line(x1, y1, x2, y2);
	}

	public static void circle(float x, float y, float radius) {
		renderer.circle(x, y, radius);
	}

	public static void rect(float x, float y, float w, float h) {
		renderer.rect(x, y, w, h);
	}

	public static void rectLine(float x1, float y1, float x2, float y2, float width) {
		renderer.rectLine(x1, y1, x2, y2, width);
	}

	public static void box(float x, float y, float z, float w, float h, float depth) {
		renderer.box(x, y, z, w, h, depth);
	}

	/**
	 * Draws the spline as segments straight lines, its points multiplied by scale.
	 */
	public static void drawSpline(CatmullRomSpline<Vector2> spline, int segments, float scale) {
		spline.valueAt(a, 0).scl(scale);
		// Points at t = i / segments; segments of 0 draws nothing.
		for (int i = 1; i <= segments; i++) {
			spline.valueAt(b, (float) i / segments).scl(scale);
			renderer.line(a, b);
			a.set(b);
		}
	}
}
