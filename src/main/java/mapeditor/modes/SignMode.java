/*
 * Places a sign at the cursor with the chosen index and the facing that FacingPlacingMode toggles
 * on key 3. Keys 1 and 2 adjust the index, which carries over between placements and is drawn on
 * screen.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.Sign;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * Keys 1 and 2 choose the sign index, key 3 toggles which way it faces.
 */
public class SignMode extends FacingPlacingMode {
    private int index = 0;

    public SignMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid, Keys.NUM_3);
        addCommand(Keys.NUM_1, new Command() {
            @Override
            public void action() {
                // The index stays non-negative: key 1 at 0 leaves 0, and key 2 has no cap.
                index = Math.max(0, index - 1);
            }
        });
        addCommand(Keys.NUM_2, new Command() {
            @Override
            public void action() {
                index++;
            }
        });
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new Sign.SignData(curPos, 0L, facingRight, index));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Index", index);
    }
}
