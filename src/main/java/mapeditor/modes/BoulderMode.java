package mapeditor.modes;

import camera.Camera;

import entities.Boulder;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * The boulder is a 1x1 box centred on its position, so it snaps to tile centres.
 */
public class BoulderMode extends DefaultPlacingMode {
    public BoulderMode() {
        // Both axes use ToHalfGrid, unlike the floor-standing modes whose y uses ToGrid.
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new Boulder.BoulderData(curPos, 0L));
    }
}
