/*
 * Places a FourthWall NPC at the cursor through the EntityAssembler, with x snapped to the half
 * grid and y to whole grid lines.
 */
package mapeditor.modes;

import camera.Camera;

import entities.factories.EntityAssembler;
import entities.npcs.FourthWall;

import servicelocator.SL;

public class FourthWallMode extends DefaultPlacingMode {
    public FourthWallMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new FourthWall.FourthWallData(curPos, false, "", 0));
    }
}
