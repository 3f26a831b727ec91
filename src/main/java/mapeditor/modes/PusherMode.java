/*
 * Builds a pusher from six left clicks in world space. The first two clicks fix a segment, the
 * next two fix near and far distances from it, and the last two give a vector whose angle and
 * length become direction and strength. update tracks the unconstrained mouse position in curPos,
 * handleClick fills start, end, near, far and dirStrStart in that order, and drawWorldSpace
 * previews whichever stage is active. A right click clears partial input, or with nothing started
 * asks the camera to remove a pusher at the cursor; entering and leaving the mode toggles the
 * "pushers" DFM flag.
 */
package mapeditor.modes;

import camera.Camera;
import camera.Pusher;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

import utils.DFM;
import utils.DrawUtils;
import utils.MathUtils;
import utils.Screen;
import utils.ShapeDrawer;

public class PusherMode extends MapeditorMode {
    protected final Vector2 curPos = new Vector2();

    /**
     * Filled strictly in declaration order by handleClick, so a later point is non-null only when
     * every earlier one is; drawWorldSpace relies on that order.
     */
    protected Vector2 start, end, near;
    protected Vector2 far, dirStrStart;

    @Override
    public void update(float dTime, Camera c) {
        curPos.set(c.getMouseLocationInWorldCoordsX(Camera.ConstraintSettings.None),
                c.getMouseLocationInWorldCoordsY(Camera.ConstraintSettings.None));
    }

    @Override
    public void onEnter() {
        DFM.enable("pushers");
    }

    @Override
    public void onLeave() {
        DFM.disable("pushers");
    }

    @Override
    public Screen handleRightClick(Camera camera) {
        // With no stage in progress the right click removes at the cursor; otherwise it cancels
        // every collected point so the next left click starts over.
        if (start == null) camera.removePusherAt_(curPos);
        else dirStrStart = far = near = end = start = null;
        return null;
    }

    @Override
    public Screen handleClick(Camera c) {
        if (start == null) {
            start = new Vector2(curPos);
        } else if (end == null) {
            end = new Vector2(curPos);
        } else if (near == null) {
            near = new Vector2(curPos);
        } else if (far == null) {
            far = new Vector2(curPos);
        } else if (dirStrStart == null) {
            dirStrStart = new Vector2(curPos);
        } else {
            // near and far are kept as points but turned into distances from the segment only now;
            // a click 3 units beside the segment gives 3.
            float n = MathUtils.getDistanceToSegment(start, end, near);
            float f = MathUtils.getDistanceToSegment(start, end, far);
            // atan2 of the drag vector gives radians from the +x axis: dragging from (0,0) to
            // (0,2) gives dir about 1.571 and strength 2.
            float dir = (float) Math.atan2(curPos.y - dirStrStart.y, curPos.x - dirStrStart.x);
            float strength = dirStrStart.dst(curPos);
            c.registerPusher(new Pusher(n, f, start, end, dir, strength));
            dirStrStart = far = near = end = start = null;
        }
        return null;
    }


    @Override
    public void drawWorldSpace(SpriteBatch spriteBatch, Camera camera) {
        // World coordinates are multiplied by 8 for every line drawn below.
        ShapeDrawer.begin(camera.getCombinedMatrix(), spriteBatch, ShapeRenderer.ShapeType.Line, Color.GRAY);

        if (start != null && end == null) {
            ShapeDrawer.line(start.x * 8.0F, start.y * 8.0F, curPos.x * 8.0F, curPos.y * 8.0F);
        } else if (start != null && end != null) {
            ShapeDrawer.line(start.x * 8.0F, start.y * 8.0F, end.x * 8.0F, end.y * 8.0F);
            // Until near is clicked, the pill outline follows the cursor's distance so the radius
            // is visible before it is fixed.
            if (near == null) {
                float n = MathUtils.getDistanceToSegment(start, end, curPos);
                DrawUtils.drawPillForm(start, end, n);
            } else {
                float n = MathUtils.getDistanceToSegment(start, end, near);
                DrawUtils.drawPillForm(start, end, n);

                if (far == null) {
                    float f = MathUtils.getDistanceToSegment(start, end, curPos);
                    DrawUtils.drawPillForm(start, end, f);
                } else {
                    float f = MathUtils.getDistanceToSegment(start, end, far);
                    DrawUtils.drawPillForm(start, end, f);

                    if (dirStrStart != null) {
                        ShapeDrawer.line(dirStrStart.x * 8.0F, dirStrStart.y * 8.0F, curPos.x * 8.0F, curPos.y * 8.0F);
                    }
                }
            }
        }

        ShapeDrawer.end(spriteBatch);
    }
}
