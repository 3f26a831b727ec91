/*
 * Places camera attractors with three clicks and removes one with a right click. The first click
 * sets the centre, the second a point whose distance gives the near radius, and the third a point
 * whose distance gives the far radius. After the third click both stored points reset, whether or
 * not an attractor was registered. drawWorldSpace shows the radii chosen so far as grey circles.
 */
package mapeditor.modes;

import camera.Attractor;
import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

import utils.Screen;

public class AttractorMode extends MapeditorMode {
    protected Vector2 near, position;
    protected final Vector2 curPos = new Vector2();

    private final ShapeRenderer sr = new ShapeRenderer();

    @Override
    public void update(float dTime, Camera c) {
        // No snapping is applied, so the radii can take any value.
        curPos.set(c.getMouseLocationInWorldCoordsX(Camera.ConstraintSettings.None),
                c.getMouseLocationInWorldCoordsY(Camera.ConstraintSettings.None));
    }

    @Override
    public Screen handleRightClick(Camera camera) {
        camera.removeAttractorAt_(curPos);

        return null;
    }

    @Override
    public Screen handleClick(Camera c) {
        if (position == null) {
            position = new Vector2(curPos);
        } else if (near == null) {
            near = new Vector2(curPos);
        } else {
            float n = position.dst(near);
            float f = position.dst(curPos);
            // An attractor is registered only when the far radius exceeds the near one and the
            // near one exceeds 1. A centre at (0,0), a near point at (2,0) and a third click at
            // (5,0) give radii 2 and 5.
            if (f > n && n > 1.0f) {
                c.registerPermanentAttractor(new Attractor(n, f, position));
            }
            position = null;
            near = null;
        }

        return null;
    }

    @Override
    public void drawWorldSpace(SpriteBatch sb, Camera camera) {
        sb.end();

        sr.setColor(Color.GRAY);

        sr.setProjectionMatrix(camera.getCombinedMatrix());
        sr.begin(ShapeRenderer.ShapeType.Line);

        if (position != null) {
            if (near == null) {
                // Circles under 1 after scaling by 8 are skipped, so a cursor right on the centre
                // draws nothing.
                float n = position.dst(curPos) * 8.0f;
                if (n > 1.0f) {
                    sr.circle(position.x * 8.0f, position.y * 8.0f, n);
                }
            } else {
                float n = position.dst(near) * 8.0f;
                if (n > 1.0f) {
                    sr.circle(position.x * 8.0f, position.y * 8.0f, n);
                }
                float f = position.dst(curPos) * 8.0f;
                if (f > 1.0f) {
                    sr.circle(position.x * 8.0f, position.y * 8.0f, f);
                }
            }
        }

        sr.end();

        sb.begin();
    }
}
