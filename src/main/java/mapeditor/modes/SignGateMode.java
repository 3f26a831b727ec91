/*
 * Places a sign gate with its centre lifted 3.5 units above the clicked point and stores the sign
 * index chosen with keys 1 and 2. The index carries over between placements and is shown on
 * screen.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.SignGate;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * The gate is centred 3.5 above the clicked floor point; keys 1 and 2 choose the sign index it
 * needs.
 */
public class SignGateMode extends DefaultPlacingMode {
    private int requiredSign = 0;

    public SignGateMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
        addCommand(Keys.NUM_1, new Command() {
            @Override
            public void action() {
                // The index never goes below 0: key 1 at 0 keeps 0, while key 2 raises it with no
                // limit.
                requiredSign = Math.max(0, requiredSign - 1);
            }
        });
        addCommand(Keys.NUM_2, new Command() {
            @Override
            public void action() {
                requiredSign++;
            }
        });
    }

    @Override
    protected void create() {
        // A new vector is built for the lifted centre; for example, a click at (10, 4) puts the
        // gate at (10, 7.5).
        SL.get(EntityAssembler.class).assemble(new SignGate.SignGateData(new Vector2(curPos.x, curPos.y + 3.5f), 0L, requiredSign));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Required sign", requiredSign);
    }
}
