/*
 * Lets the user span a rectangular area trigger with two clicks on the half-grid. The first click
 * stores a corner and update keeps the opposite corner under the mouse. The second click assembles
 * a trigger centred between the two corners and resets, while drawWorldSpace outlines the pending
 * rectangle.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

import entities.factories.EntityAssembler;
import entities.trigger.AreaTrigger;

import servicelocator.SL;

import utils.Screen;

public class AreaTriggerMode extends MapeditorMode {
    /**
     * Stored corner; null means the next click starts a new rectangle.
     */
    private Vector2 first;
    private final Vector2 curPos = new Vector2();
    private final ShapeRenderer sr = new ShapeRenderer();

    @Override
    public void update(float dTime, Camera c) {
        curPos.set(
            c.getMouseLocationInWorldCoordsX(Camera.ConstraintSettings.ToHalfGrid),
            c.getMouseLocationInWorldCoordsY(Camera.ConstraintSettings.ToHalfGrid)
        );
    }

    @Override
    public Screen handleClick(Camera c) {
        if(first == null) {
            first = new Vector2(curPos);
        }
        else {
            // Centre and size come from the two corners: corners (1,1) and (3,2) give centre
            // (2,1.5) and size (2,1).
            Vector2 position = new Vector2((first.x + curPos.x) / 2.0f, (first.y + curPos.y) / 2.0f);
            Vector2 size = new Vector2(Math.abs(first.x - curPos.x), Math.abs(first.y - curPos.y));
            // A rectangle narrower than half a tile in either direction is dropped, but the corner
            // is still reset.
            if(size.x >= 0.5f && size.y >= 0.5f) {
                SL.get(EntityAssembler.class).assemble(new AreaTrigger.AreaTriggerData(position, size, 0L));
            }
            first = null;
        }

        return null;
    }

    @Override
    public void drawWorldSpace(SpriteBatch sb, Camera camera) {
        if(first != null) {
            sb.end();

            sr.setProjectionMatrix(camera.getCombinedMatrix());
            sr.begin(ShapeRenderer.ShapeType.Line);
            sr.setColor(1.0f, 0.0f, 0.0f, 1.0f);

            Vector2 size = new Vector2(Math.abs(first.x - curPos.x), Math.abs(first.y - curPos.y));
            // The outline is drawn from its lower corner, so the centre is shifted back by half
            // the size.
            Vector2 position = new Vector2((first.x + curPos.x) / 2.0f - size.x / 2.0f, (first.y + curPos.y) / 2.0f - size.y / 2.0f);

            sr.rect(position.x * 8.0f, position.y * 8.0f, size.x * 8.0f, size.y * 8.0f);

            sr.end();

            sb.begin();
        }
    }
}
