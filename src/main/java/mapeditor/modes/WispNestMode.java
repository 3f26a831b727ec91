/*
 * Places a wisp nest on half-grid positions by passing WispNestData built from curPos, 0L and null
 * to the factory given in the constructor, not to the EntityAssembler.
 */
package mapeditor.modes;

import camera.Camera;

import entities.WispNest;
import entities.factories.WispNestFactory;

public class WispNestMode extends DefaultPlacingMode {
    private final WispNestFactory f;

    public WispNestMode(final WispNestFactory f) {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
        this.f = f;
    }

    @Override
    protected void create() {
        f.create(new WispNest.WispNestData(curPos, 0L, null));
    }
}
