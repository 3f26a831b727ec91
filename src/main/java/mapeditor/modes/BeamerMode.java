/*
 * Placing mode that keeps one pending beamer position between clicks and marks it with a dot until
 * the second click assembles the beamer and its console together. A right click discards the
 * pending position.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.Beamer;
import entities.BeamerConsole;
import entities.factories.EntityAssembler;

import servicelocator.SL;

import utils.DrawUtils;
import utils.Screen;

/**
 * The first click places the beamer, the second its console, which gets the beamer's data. The
 * beamer name is edited in the saved data.
 */
public class BeamerMode extends DefaultPlacingMode {
    private Vector2 beamerPosition;

    public BeamerMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
    }

    @Override
    public Screen handleClick(Camera c) {
        if (beamerPosition == null) {
            // Copied, so later changes to curPos do not move the stored spot.
            beamerPosition = new Vector2(curPos);
        } else {
            // create runs before the reset because it reads beamerPosition; clearing it first
            // would pass null to the beamer data.
            create();
            beamerPosition = null;
        }
        return null;
    }

    @Override
    public Screen handleRightClick(Camera c) {
        beamerPosition = null;
        return null;
    }

    @Override
    protected void create() {
        Beamer.BeamerData bd = new Beamer.BeamerData(beamerPosition, 0L, "");
        SL.get(EntityAssembler.class).assemble(bd);
        SL.get(EntityAssembler.class).assemble(new BeamerConsole.BeamerConsoleData(curPos, 0L, bd));
    }

    @Override
    public void drawWorldSpace(SpriteBatch sb, Camera camera) {
        super.drawWorldSpace(sb, camera);
        // The dot is drawn at the stored position times 8, converting tile units to pixels.
        if (beamerPosition != null)
            DrawUtils.drawDot(sb, beamerPosition.x * 8, beamerPosition.y * 8);
    }
}
