/*
 * Places a torch at the cursor with no settings of its own; each call to create assembles one
 * torch at the current position.
 */
package mapeditor.modes;

import camera.Camera;

import entities.Torch;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class TorchMode extends DefaultPlacingMode {
    public TorchMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new Torch.TorchData(curPos, 0L));
    }
}
