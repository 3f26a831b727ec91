/*
 * Places a Hank NPC at the cursor through the EntityAssembler, with x snapped to the half grid and
 * y to whole grid lines.
 */
package mapeditor.modes;

import camera.Camera;

import entities.factories.EntityAssembler;
import entities.npcs.Hank;

import servicelocator.SL;

public class HankMode extends DefaultPlacingMode {
    public HankMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new Hank.HankData(curPos, false, "", 0));
    }
}
