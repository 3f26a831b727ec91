/*
 * Places a mocking bird decoration at the cursor through the EntityAssembler, with x snapped to
 * the half grid and y to whole grid lines.
 */
package mapeditor.modes;

import camera.Camera;

import entities.deco.MockingBird;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * The bird sits on the floor line.
 */
public class MockingBirdMode extends DefaultPlacingMode {
    public MockingBirdMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new MockingBird.MockingBirdData(curPos, 0L));
    }
}
