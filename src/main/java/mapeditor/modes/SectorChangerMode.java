/*
 * Places a sector changer at the cursor with the direction chosen by key 1. The direction carries
 * over from one placement to the next and is shown on screen.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.factories.EntityAssembler;
import entities.spawn.SectorChanger;

import servicelocator.SL;

import utils.Direction4;

/**
 * Key 1 steps through the direction the hero runs out of the sector.
 */
public class SectorChangerMode extends DefaultPlacingMode {
    private Direction4 dir = Direction4.Right;

    public SectorChangerMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
        addCommand(Keys.NUM_1, new Command() {
            @Override
            public void action() {
                // Steps to the next Direction4 constant by ordinal and wraps from the last back to
                // the first, so repeated presses go through every constant in turn.
                dir = Direction4.values()[(dir.ordinal() + 1) % Direction4.values().length];
            }
        });
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new SectorChanger.SectorChangerData(curPos, 0L, dir));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "direction", dir);
    }
}
