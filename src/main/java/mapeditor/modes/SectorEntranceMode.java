package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;

import entities.factories.EntityAssembler;
import entities.spawn.SectorEntrance;

import servicelocator.SL;

/**
 * The hero appears exactly at the placed point; key 1 toggles which way it faces.
 */
public class SectorEntranceMode extends FacingPlacingMode {
    public SectorEntranceMode() {
        // Key 1 is handed to the base class as the facing toggle.
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid, Keys.NUM_1);
    }

    @Override
    protected void create() {
        // facingRight comes from the base class's toggle.
        SL.get(EntityAssembler.class).assemble(new SectorEntrance.SectorEntranceData(curPos, 0L, facingRight));
    }
}
