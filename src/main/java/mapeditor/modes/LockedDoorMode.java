package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;

import entities.LockedDoor;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * The door is centred 1.5 above the clicked floor point, like a manual gate.
 */
public class LockedDoorMode extends DefaultPlacingMode {
    public LockedDoorMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
    }

    @Override
    protected void create() {
        // E.g. a click on floor y 4 centres the door at y 5.5, measured from a ToGrid-constrained
        // y.
        SL.get(EntityAssembler.class).assemble(new LockedDoor.LockedDoorData(new Vector2(curPos.x, curPos.y + 1.5f), 0L));
    }
}
