/*
 * Places a Gunther NPC at the cursor through the EntityAssembler, with x snapped to the half grid
 * and y to whole grid lines.
 */
package mapeditor.modes;

import camera.Camera;

import entities.factories.EntityAssembler;
import entities.npcs.Gunther;

import servicelocator.SL;

public class GuntherMode extends DefaultPlacingMode {
    public GuntherMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new Gunther.GuntherData(curPos, false, "", 0));
    }
}
