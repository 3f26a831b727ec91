package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;

import entities.SliverGate;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * The gate is centred 3.5 above the clicked floor point; slivers fly to the last gate found, so one
 * per sector is enough.
 */
public class SliverGateMode extends DefaultPlacingMode {
    public SliverGateMode() {
        // Snapping can differ per axis, so the y of the floor point can be snapped differently
        // from its x.
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
    }

    @Override
    protected void create() {
        // For example, a click at (6, 2) gives a gate centred at (6, 5.5).
        SL.get(EntityAssembler.class).assemble(new SliverGate.SliverGateData(new Vector2(curPos.x, curPos.y + 3.5f), 0L));
    }
}
