package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.AnimatedEntity;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * Keys 1 and 2 lower and raise the z index. The default animation cannot be typed here, since
 * letters switch modes; it is set in the saved data or by a script.
 */
public class AnimatedEntityMode extends DefaultPlacingMode {
    private int zIndex = 0;

    public AnimatedEntityMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
        addCommand(Keys.NUM_1, new Command() {
            @Override
            public void action() {
                zIndex -= 1;
            }
        });
        addCommand(Keys.NUM_2, new Command() {
            @Override
            public void action() {
                zIndex += 1;
            }
        });
    }

    @Override
    protected void create() {
        // zIndex is an int passed by value, so later key presses don't change entities already
        // placed.
        SL.get(EntityAssembler.class).assemble(new AnimatedEntity.AnimatedEntityData(curPos, 0L, "", zIndex));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "zIndex", zIndex);
    }
}
