/*
 * Places a pressure plate at the cursor, with x snapped to the half grid and y to whole grid
 * lines. Key 1 cycles the style, starting at Plain and wrapping to the first constant after the
 * last. The choice persists across placements and is shown below the inherited overlay lines.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.PressurePlate;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * The plate lies on the floor line; key 1 steps through the styles.
 */
public class PressurePlateMode extends DefaultPlacingMode {
    private PressurePlate.PressurePlateData.Style style = PressurePlate.PressurePlateData.Style.Plain;

    public PressurePlateMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
        addCommand(Keys.NUM_1, new Command() {
            @Override
            public void action() {
                style = PressurePlate.PressurePlateData.Style.values()[(style.ordinal() + 1) % PressurePlate.PressurePlateData.Style.values().length];
            }
        });
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new PressurePlate.PressurePlateData(curPos, 0L, style));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Style", style);
    }
}
