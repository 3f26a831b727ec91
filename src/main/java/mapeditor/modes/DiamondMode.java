/*
 * Places a diamond at the cursor with the chosen value and facing, with both axes snapped to the
 * half grid. Key 1 cycles the value and wraps back to the first constant after the last. Key 2 is
 * passed to FacingPlacingMode as its facing toggle. The overlay adds the current value below the
 * inherited facing line.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.Diamond;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * Key 1 steps through the diamond values, key 2 toggles the facing.
 */
public class DiamondMode extends FacingPlacingMode {
    private Diamond.DiamondData.Type type = Diamond.DiamondData.Type.One;

    public DiamondMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid, Keys.NUM_2);
        addCommand(Keys.NUM_1, new Command() {
            @Override
            public void action() {
                type = Diamond.DiamondData.Type.values()[(type.ordinal() + 1) % Diamond.DiamondData.Type.values().length];
            }
        });
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new Diamond.DiamondData(curPos, 0L, facingRight, type, false));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Type", type);
    }
}
