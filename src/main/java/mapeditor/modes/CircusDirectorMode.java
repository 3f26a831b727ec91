/*
 * Places a circus director at the cursor through the EntityAssembler. The x coordinate snaps to
 * the half grid and y to whole grid lines, so it rests on the floor.
 */
package mapeditor.modes;

import camera.Camera;

import entities.factories.EntityAssembler;
import entities.minigame.CircusDirector;

import servicelocator.SL;

/**
 * The podium is drawn upward from the floor line.
 */
public class CircusDirectorMode extends DefaultPlacingMode {
    public CircusDirectorMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new CircusDirector.CircusDirectorData(curPos, 0L));
    }
}
