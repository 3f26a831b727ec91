/*
 * Places a poison spider at the cursor, with both axes snapped to the half grid, facing the chosen
 * Direction8. Key 1 steps to the next constant and key 2 to the previous one, both wrapping. The
 * overlay shows the current direction.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.enemies.PoisonSpider;
import entities.factories.EntityAssembler;

import servicelocator.SL;

import utils.Direction8;

/**
 * Keys 1 and 2 turn the direction the spider faces; its hole lies behind it, inside the wall.
 */
public class PoisonSpiderMode extends DefaultPlacingMode {
    private Direction8 dir = Direction8.Down;

    public PoisonSpiderMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
        addCommand(Keys.NUM_1, new Command() {
            @Override
            public void action() {
                dir = Direction8.values()[(dir.ordinal() + 1) % Direction8.values().length];
            }
        });
        addCommand(Keys.NUM_2, new Command() {
            @Override
            public void action() {
                // With eight constants, adding 7 steps one back and avoids a negative remainder:
                // ordinal 0 becomes 7.
                dir = Direction8.values()[(dir.ordinal() + 7) % Direction8.values().length];
            }
        });
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new PoisonSpider.PoisonSpiderData(curPos, dir, 0L));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "direction", dir);
    }
}
