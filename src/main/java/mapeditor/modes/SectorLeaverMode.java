/*
 * Places a sector leaver at the cursor with the direction and offset set by keys 1 to 3. Both
 * settings carry over to later placements and are drawn in screen space.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.factories.EntityAssembler;
import entities.spawn.SectorLeaver;

import servicelocator.SL;

import utils.Direction4;

/**
 * Key 1 steps through the direction; keys 2 and 3 lower and raise how many sectors beyond the
 * next one the hero is moved.
 */
public class SectorLeaverMode extends DefaultPlacingMode {
    private Direction4 dir = Direction4.Right;
    private int offset = 0;

    public SectorLeaverMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
        addCommand(Keys.NUM_1, new Command() {
            @Override
            public void action() {
                // Steps by ordinal and wraps from the last Direction4 constant back to the first.
                dir = Direction4.values()[(dir.ordinal() + 1) % Direction4.values().length];
            }
        });
        addCommand(Keys.NUM_2, new Command() {
            @Override
            public void action() {
                // Clamped at zero, so pressing key 2 at offset 0 leaves it at 0; key 3 raises it
                // with no upper bound.
                offset = Math.max(0, offset - 1);
            }
        });
        addCommand(Keys.NUM_3, new Command() {
            @Override
            public void action() {
                offset++;
            }
        });
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new SectorLeaver.SectorLeaverData(curPos, 0L, dir, offset));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "direction", dir);
        text(sb, "Offset", offset);
    }
}
