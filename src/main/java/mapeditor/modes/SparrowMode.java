/*
 * Places a sparrow at each DefaultPlacingMode placement, passing half-grid and full-grid
 * constraints and assembling SparrowData from curPos and 0L through the EntityAssembler.
 */
package mapeditor.modes;

import camera.Camera;

import entities.enemies.Sparrow;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class SparrowMode extends DefaultPlacingMode {
    public SparrowMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new Sparrow.SparrowData(curPos, 0L));
    }
}
