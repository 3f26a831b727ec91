/*
 * Places a Spiker or a Spiker2 at the cursor with the current facing. Key 1 is handed to
 * FacingPlacingMode for the facing toggle, and key 2 flips the variant flag shown on screen.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.enemies.Spiker;
import entities.enemies.Spiker2;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * Key 1 toggles which way the spiker faces, key 2 switches to the Spiker2 variant.
 */
public class SpikerMode extends FacingPlacingMode {
    private boolean spiker2 = false;

    public SpikerMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid, Keys.NUM_1);
        addCommand(Keys.NUM_2, new Command() {
            @Override
            public void action() {
                spiker2 = !spiker2;
            }
        });
    }

    @Override
    protected void create() {
        // The flag chooses which data class is assembled; both receive curPos, facingRight and 0L
        // in that order.
        SL.get(EntityAssembler.class).assemble(spiker2 ? new Spiker2.Spiker2Data(curPos, facingRight, 0L) : new Spiker.SpikerData(curPos, facingRight, 0L));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Spiker2", spiker2);
    }
}
