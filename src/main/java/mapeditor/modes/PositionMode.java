/*
 * Lets the user inspect an existing entity without creating or changing anything. On each update
 * it stores the unsnapped cursor world position. A click keeps the first entity that getAt_
 * returns for that position. The overlay then prints that entity's class name, sid and position.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.Entity;
import entities.EntityManager;

import java.util.List;

import servicelocator.SL;

import utils.Screen;

/**
 * A click selects the entity under the cursor and shows its class, sid and position, which
 * scripts use to address it; right click clears the selection.
 */
public class PositionMode extends MapeditorMode {
    private final Vector2 curPos = new Vector2();
    private Entity<?> selected;

    @Override
    public void update(float dTime, Camera c) {
        curPos.set(c.getMouseLocationInWorldCoordsX(Camera.ConstraintSettings.None),
                c.getMouseLocationInWorldCoordsY(Camera.ConstraintSettings.None));
    }

    @Override
    public Screen handleClick(Camera c) {
        List<Entity<?>> l = SL.get(EntityManager.class).getAt_(curPos);
        // An empty result keeps the previous selection, and only right click clears it.
        if (!l.isEmpty())
            selected = l.get(0);
        return null;
    }

    @Override
    public Screen handleRightClick(Camera c) {
        selected = null;
        return null;
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        if (selected != null) {
            // getSimpleName gives the class name without its package, for example Lever.
            text(sb, "Entity", selected.getClass().getSimpleName());
            text(sb, "sid", selected.getSID());
            text(sb, "Position", selected.getPosition());
        }
    }
}
