/*
 * Places a mine at the cursor through the EntityAssembler, with both axes snapped to the half
 * grid.
 */
package mapeditor.modes;

import camera.Camera;

import entities.enemies.Mine;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class MineMode extends DefaultPlacingMode {
    public MineMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new Mine.MineData(curPos, 0L));
    }
}
