/*
 * Places a rope from two left clicks on the half grid: the first stores position, the second takes
 * the midpoint as center and the span as length. A mostly horizontal span yields a taut rope and a
 * mostly vertical one a hanging rope, and a right click drops the first point.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;

import entities.HangingRope;
import entities.TautRope;
import entities.factories.EntityAssembler;

import servicelocator.SL;

import utils.Screen;

public class RopeMode extends DefaultPlacingMode {
    private final Vector2 center = new Vector2();
    private float length = 0;
    private Vector2 position;
    private boolean createHangingRope;

    public RopeMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
    }


    @Override
    public Screen handleClick(Camera c) {
        if (position == null) {
            position = new Vector2(curPos);
        } else {
            float dx = position.x - curPos.x;
            float dy = position.y - curPos.y;

            center.set((position.x + curPos.x) / 2, (position.y + curPos.y) / 2);

            // Ties, including a second click on the same spot, fall to the hanging branch; from
            // (0,0) to (3,1) gives center (1.5,0.5), length 3 and a taut rope.
            if (Math.abs(dx) > Math.abs(dy)) {
                length = Math.abs(dx);
                createHangingRope = false;
                create();
            } else {
                length = Math.abs(dy);
                createHangingRope = true;
                create();
            }

            // create reads center, length and createHangingRope, so they are reset only after it
            // returns.
            length = 0;
            center.set(0, 0);
            position = null;
        }
        return null;
    }

    @Override
    public Screen handleRightClick(Camera c) {
        position = null;
        return null;
    }

    @Override
    protected void create() {
        if (createHangingRope)
            SL.get(EntityAssembler.class).assemble(new HangingRope.HangingRopeData(center, 0L, length));
        else
            SL.get(EntityAssembler.class).assemble(new TautRope.TautRopeData(center, 0L, length));
    }
}
