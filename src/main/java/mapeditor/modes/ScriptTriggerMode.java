/*
 * Creates a rectangular script trigger from two left clicks on half-grid positions, treated as
 * opposite corners. update snaps curPos each frame, handleClick stores the first corner and on the
 * second click builds center and size, and drawWorldSpace outlines the pending rectangle in red
 * while a first corner exists.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

import entities.factories.EntityAssembler;
import entities.trigger.ScriptTrigger;

import servicelocator.SL;

import utils.Screen;

public class ScriptTriggerMode extends MapeditorMode {
    private final Vector2 curPos = new Vector2();
    private final ShapeRenderer sr = new ShapeRenderer();
    private Vector2 first;

    @Override
    public void update(float dTime, Camera c) {
        curPos.set(c.getMouseLocationInWorldCoordsX(Camera.ConstraintSettings.ToHalfGrid),
                c.getMouseLocationInWorldCoordsY(Camera.ConstraintSettings.ToHalfGrid));
    }

    @Override
    public Screen handleClick(Camera c) {
        if (first == null) {
            first = new Vector2(curPos);
        } else {
            Vector2 position = new Vector2((first.x + curPos.x) / 2, (first.y + curPos.y) / 2);
            Vector2 size = new Vector2(Math.abs(first.x - curPos.x), Math.abs(first.y - curPos.y));
            // Rectangles under half a unit on either axis are skipped; corners (1,1) and (3,1)
            // give size (2,0) and nothing is built, yet the first corner is cleared either way.
            if (size.x >= 0.5f && size.y >= 0.5f) {
                SL.get(EntityAssembler.class).assemble(new ScriptTrigger.ScriptTriggerData(position, size, 0L, ""));
            }
            first = null;
        }
        return null;
    }

    @Override
    public void drawWorldSpace(SpriteBatch spriteBatch, Camera camera) {
        if (first != null) {
            // The sprite batch is ended around the ShapeRenderer pass and begun again afterwards,
            // so the caller still gets an active batch.
            spriteBatch.end();

            sr.setProjectionMatrix(camera.getCombinedMatrix());
            sr.begin(ShapeRenderer.ShapeType.Line);
            sr.setColor(1, 0, 0, 1);

            Vector2 size = new Vector2(Math.abs(first.x - curPos.x), Math.abs(first.y - curPos.y));
            // rect takes the lower-left corner, so half the size is taken off the midpoint;
            // corners (1,1) and (3,2) give corner (1,1) and size (2,1).
            Vector2 position = new Vector2((first.x + curPos.x) / 2 - size.x / 2, (first.y + curPos.y) / 2 - size.y / 2);
            sr.rect(position.x * 8.0F, position.y * 8.0F, size.x * 8.0F, size.y * 8.0F);
            sr.end();

            spriteBatch.begin();
        }
    }
}
