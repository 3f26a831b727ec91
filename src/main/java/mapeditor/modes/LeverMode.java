/*
 * Places a lever at the cursor, with x snapped to the half grid and y to whole grid lines, using
 * two toggled flags. Key 1 flips the start state and key 2 the lean. Both flags persist across
 * placements, are passed unchanged to LeverData, and are shown in the overlay below the inherited
 * lines.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.Lever;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * The base stands on the floor line. Key 1 toggles the start state, key 2 which way it leans.
 */
public class LeverMode extends DefaultPlacingMode {
    /**
     * This is the start state for new levers and stays false until key 1 is pressed.
     */
    private boolean on = false;
    private boolean flipped = false;

    public LeverMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
        addCommand(Keys.NUM_1, new Command() {
            @Override
            public void action() {
                on = !on;
            }
        });
        addCommand(Keys.NUM_2, new Command() {
            @Override
            public void action() {
                flipped = !flipped;
            }
        });
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new Lever.LeverData(curPos, 0L, on, flipped));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "On", on);
        text(sb, "Flipped", flipped);
    }
}
