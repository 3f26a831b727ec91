/*
 * Builds a Connection between an existing trigger and an existing triggerable, picked by two
 * clicks with the cursor unsnapped on both axes. The trigger field holds the first pick between
 * clicks. On the second pick, handleClick fills triggerable, calls create, and then clears both
 * fields so the next click starts a new link. Right click drops a pending trigger. While one is
 * pending, drawWorldSpace draws a yellow line from it to the cursor.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

import entities.Entity;
import entities.EntityManager;
import entities.factories.EntityAssembler;
import entities.trigger.Connection;
import entities.trigger.ITriggerData;
import entities.trigger.ITriggerableData;

import servicelocator.SL;

import utils.Screen;
import utils.ShapeDrawer;

/**
 * Links two existing entities: the first click picks a trigger, the second a triggerable. The link
 * sits at their midpoint, so RemoveMode can delete it there.
 */
public class ConnectionMode extends DefaultPlacingMode {
    private Entity.EntityData trigger;
    private Entity.EntityData triggerable;

    public ConnectionMode() {
        super(Camera.ConstraintSettings.None, Camera.ConstraintSettings.None);
    }

    @Override
    public Screen handleClick(Camera c) {
        // Takes the first matching entity within one unit of the cursor; a miss does nothing.
        for (Entity<?> e : SL.get(EntityManager.class).getAt_(curPos)) {
            Entity.EntityData d = e.getData();
            // While no trigger is pending, only trigger data is taken, and a triggerable under the
            // cursor is skipped.
            if (trigger == null && d instanceof ITriggerData) {
                trigger = d;
                break;
            } else if (trigger != null && d instanceof ITriggerableData) {
                triggerable = d;
                create();
                // The fields are cleared only after create, because create reads both of them.
                trigger = null;
                triggerable = null;
                break;
            }
        }
        return null;
    }

    @Override
    public Screen handleRightClick(Camera c) {
        trigger = null;
        return null;
    }

    @Override
    protected void create() {
        // Midpoint example: a trigger at (2,4) and a triggerable at (6,4) give (4,4).
        Vector2 mid = new Vector2(trigger.position).add(triggerable.position).scl(0.5f);
        SL.get(EntityAssembler.class).assemble(new Connection.ConnectionData(mid, (ITriggerableData) triggerable, (ITriggerData) trigger, 0L));
    }

    @Override
    public void drawWorldSpace(SpriteBatch sb, Camera camera) {
        super.drawWorldSpace(sb, camera);
        if (trigger != null) {
            ShapeDrawer.begin(camera.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.YELLOW);
            // Coordinates are scaled by 8 before drawing, the same factor the other draw code here
            // uses.
            ShapeDrawer.line(trigger.position.x * 8, trigger.position.y * 8, curPos.x * 8, curPos.y * 8);
            ShapeDrawer.end(sb);
        }
    }
}
