package mapeditor.modes;

import camera.Camera;

import entities.factories.EntityAssembler;
import entities.minigame.AppleCannon;

import servicelocator.SL;

/**
 * The cannon stands on the floor line and fires apples upward from there.
 */
public class AppleCannonMode extends DefaultPlacingMode {
    public AppleCannonMode() {
        // x snaps to half tiles and y to whole tiles, so the cannon stands on a floor line.
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new AppleCannon.AppleCannonData(curPos, 0L));
    }
}
