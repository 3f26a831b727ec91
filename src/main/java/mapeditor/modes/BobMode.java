/*
 * Placement mode that assembles a Bob at the cursor, using the half-grid and grid constraint
 * settings passed to DefaultPlacingMode.
 */
package mapeditor.modes;

import camera.Camera;

import entities.factories.EntityAssembler;
import entities.npcs.Bob;

import servicelocator.SL;

public class BobMode extends DefaultPlacingMode {
    public BobMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new Bob.BobData(curPos, false, "", 0));
    }
}
