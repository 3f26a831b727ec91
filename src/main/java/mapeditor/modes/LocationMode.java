/*
 * Tracks the cursor in two forms on each update: the raw world position and the half-grid snapped
 * one. A click prints the snapped pair to standard output. The screen overlay shows both positions
 * and the tile, and a dot marks the snapped point in world space. Nothing is created.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import utils.DrawUtils;
import utils.Screen;

/**
 * Shows the world coordinates under the cursor; a click prints the half-grid position, e.g. for
 * script positions.
 */
public class LocationMode extends MapeditorMode {
    private final Vector2 curPos = new Vector2();
    private final Vector2 snapped = new Vector2();

    @Override
    public void update(float dTime, Camera c) {
        curPos.set(c.getMouseLocationInWorldCoordsX(Camera.ConstraintSettings.None),
                c.getMouseLocationInWorldCoordsY(Camera.ConstraintSettings.None));
        snapped.set(c.getMouseLocationInWorldCoordsX(Camera.ConstraintSettings.ToHalfGrid),
                c.getMouseLocationInWorldCoordsY(Camera.ConstraintSettings.ToHalfGrid));
    }

    @Override
    public Screen handleClick(Camera c) {
        System.out.println(snapped.x + " " + snapped.y);
        return null;
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Position", curPos);
        text(sb, "Half grid", snapped);
        // Casting truncates toward zero, so x = 3.7 gives tile 3, but x = -0.4 gives 0 rather than
        // -1.
        text(sb, "Tile", (int) curPos.x + ", " + (int) curPos.y);
    }

    @Override
    public void drawWorldSpace(SpriteBatch sb, Camera camera) {
        DrawUtils.drawDot(sb, snapped.x * 8, snapped.y * 8);
    }
}
