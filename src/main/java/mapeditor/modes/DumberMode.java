/*
 * Places a Dumber at the cursor, with x snapped to the half grid and y to whole grid lines. It
 * faces whichever way key 1 last set through FacingPlacingMode.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;

import entities.dummies.Dumber;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * Key 1 toggles which way the walker faces.
 */
public class DumberMode extends FacingPlacingMode {
    public DumberMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid, Keys.NUM_1);
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new Dumber.DumberData(curPos, facingRight, 0L));
    }
}
