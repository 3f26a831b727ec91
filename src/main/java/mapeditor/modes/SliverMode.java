/*
 * Places a sliver at the cursor position with no extra settings, assembling its data through the
 * EntityAssembler taken from the service locator.
 */
package mapeditor.modes;

import camera.Camera;

import entities.Sliver;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class SliverMode extends DefaultPlacingMode {
    public SliverMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new Sliver.SliverData(curPos, 0L));
    }
}
