package utils;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

/**
 * ShapeRenderer for filled polygons such as the boomerang trail, drawn as triangles with
 * per-vertex colours. Construct it on the GL thread.
 */
public class MyPolygonRenderer extends ShapeRenderer {
}
