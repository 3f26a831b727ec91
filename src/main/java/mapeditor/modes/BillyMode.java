/*
 * Places a Billy NPC at the cursor through the service-located EntityAssembler, with x snapped to
 * the half grid and y to whole grid lines.
 */
package mapeditor.modes;

import camera.Camera;

import entities.factories.EntityAssembler;
import entities.npcs.Billy;

import servicelocator.SL;

public class BillyMode extends DefaultPlacingMode {
    public BillyMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new Billy.BillyData(curPos, false, "", 0));
    }
}
