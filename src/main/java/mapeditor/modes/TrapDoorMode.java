/*
 * Places a trap door at the cursor with the width, period and phase offset set by keys 1 to 6,
 * passed to TrapDoorData in that order. All three values carry over between placements and are
 * listed on screen.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.TrapDoor;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * Keys 1/2 set the width, 3/4 the toggle period and 5/6 the phase offset, each in half steps.
 */
public class TrapDoorMode extends DefaultPlacingMode {
    private float width = 2;
    private float time = 2;
    private float offset = 0;

    public TrapDoorMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
        addCommand(Keys.NUM_1, new Command() {
            @Override
            public void action() {
                // Floored at 0.5: starting from 2, four presses of key 1 give 1.5, 1, 0.5 and then
                // 0.5 again.
                width = Math.max(0.5f, width - 0.5f);
            }
        });
        addCommand(Keys.NUM_2, new Command() {
            @Override
            public void action() {
                width += 0.5f;
            }
        });
        addCommand(Keys.NUM_3, new Command() {
            @Override
            public void action() {
                // Uses the same 0.5 floor as the width, so the period stays positive.
                time = Math.max(0.5f, time - 0.5f);
            }
        });
        addCommand(Keys.NUM_4, new Command() {
            @Override
            public void action() {
                time += 0.5f;
            }
        });
        addCommand(Keys.NUM_5, new Command() {
            @Override
            public void action() {
                // The offset has no bound in either direction and may become negative; for
                // example, 0 after two presses is -1.
                offset -= 0.5f;
            }
        });
        addCommand(Keys.NUM_6, new Command() {
            @Override
            public void action() {
                offset += 0.5f;
            }
        });
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new TrapDoor.TrapDoorData(curPos, width, time, offset, 0L));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Width", width);
        text(sb, "Time", time);
        text(sb, "Offset", offset);
    }
}
