package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.Drawbridge;
import entities.factories.EntityAssembler;

import servicelocator.SL;

import utils.DrawUtils;
import utils.Screen;

/**
 * The first click sets the hinge, the second the open end: its horizontal distance gives the
 * width and its side the facing.
 */
public class DrawbridgeMode extends DefaultPlacingMode {
    private Vector2 hinge;

    public DrawbridgeMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
    }

    @Override
    public Screen handleClick(Camera c) {
        if (hinge == null) {
            // Copied so that later changes to curPos do not move the stored hinge.
            hinge = new Vector2(curPos);
        } else if (Math.abs(curPos.x - hinge.x) >= 0.5f) {
            // Clicks closer than half a tile to the hinge are ignored.
            create();
            hinge = null;
        }
        return null;
    }

    @Override
    public Screen handleRightClick(Camera c) {
        // Right click abandons a set hinge; with none set, it does nothing.
        hinge = null;
        return null;
    }

    @Override
    protected void create() {
        float dx = curPos.x - hinge.x;
        // E.g. hinge x 3 and click x 1 give width 2 and facing left, since dx is not above 0.
        SL.get(EntityAssembler.class).assemble(new Drawbridge.DrawbridgeData(hinge, 0L, Math.abs(dx), dx > 0));
    }

    @Override
    public void drawWorldSpace(SpriteBatch sb, Camera camera) {
        super.drawWorldSpace(sb, camera);
        if (hinge != null)
            DrawUtils.drawDot(sb, hinge.x * 8, hinge.y * 8);
    }
}
