/*
 * Places a stomper at the cursor with no adjustable settings, assembling its data through the
 * EntityAssembler taken from the service locator.
 */
package mapeditor.modes;

import camera.Camera;

import entities.enemies.Stomper;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class StomperMode extends DefaultPlacingMode {
    public StomperMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new Stomper.StomperData(curPos, 0L));
    }
}
