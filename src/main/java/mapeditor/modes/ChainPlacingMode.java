package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import mapeditor.ChainMaker;

import utils.Screen;

/**
 * Base for entities laid along a path: a click adds a point, right click removes the last one,
 * Escape clears them and Space hands two or more points to create().
 */
public abstract class ChainPlacingMode extends MapeditorMode {
    protected final ChainMaker cm;

    public ChainPlacingMode(ChainMaker.Movement movement) {
        // Chain points are constrained with ToHalfGrid on both axes, whatever the movement rule.
        cm = new ChainMaker(movement, Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
        addCommand(Keys.SPACE, new Command() {
            @Override
            public void action() {
                // With fewer than two points, Space does nothing and the points stay in place.
                if (cm.getVertices().length >= 2)
                    create(cm.act().toArray(new Vector2[0]));
            }
        });
        addCommand(Keys.ESCAPE, new Command() {
            @Override
            public void action() {
                cm.clear();
            }
        });
    }

    /**
     * The points are handed over by reference; the chain is empty afterwards.
     */
    protected abstract void create(Vector2[] points);

    @Override public void update(float dTime, Camera c) { cm.update(c); }
    /**
     * These handlers never switch screens; they always return null.
     */
    @Override public Screen handleClick(Camera c) { cm.add(); return null; }
    @Override public Screen handleRightClick(Camera c) { cm.remove(); return null; }
    @Override public void drawWorldSpace(SpriteBatch sb, Camera camera) { cm.draw(sb, camera); }
}
