/*
 * Places a checkpoint at the cursor with the current facing and style, with x snapped to the half
 * grid and y to whole grid lines. FacingPlacingMode handles key 1, which flips the facing. Key 2
 * cycles the style, and the overlay adds the style below the inherited lines.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.factories.EntityAssembler;
import entities.spawn.Checkpoint;

import servicelocator.SL;

/**
 * The base stands on the floor line. Key 1 toggles the facing, key 2 steps through the styles.
 */
public class CheckpointMode extends FacingPlacingMode {
    /**
     * This style applies to every later placement until key 2 changes it.
     */
    private Checkpoint.CheckpointData.Style style = Checkpoint.CheckpointData.Style.Default;

    public CheckpointMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid, Keys.NUM_1);
        addCommand(Keys.NUM_2, new Command() {
            @Override
            public void action() {
                // The modulo wraps past the last constant: with three styles, ordinal 2 becomes
                // (2+1)%3 = 0, the first.
                style = Checkpoint.CheckpointData.Style.values()[(style.ordinal() + 1) % Checkpoint.CheckpointData.Style.values().length];
            }
        });
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new Checkpoint.CheckpointData(curPos, facingRight, 0L, style, true, ""));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Style", style);
    }
}
