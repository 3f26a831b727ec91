package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.Diamond;
import entities.Riddle;
import entities.factories.EntityAssembler;

import servicelocator.SL;

import utils.Screen;

/**
 * The first click places the riddle on the floor, the second the diamond that appears once it is
 * solved. Keys 1/2 set the sequence length, 3 the reward type and 4 its facing.
 */
public class RiddleMode extends FacingPlacingMode {
    /**
     * Null until the first click; then it holds the riddle's floor point while the second click
     * picks the diamond's point.
     */
    private Vector2 position;
    private int sequenceLength = 4;
    private Diamond.DiamondData.Type type = Diamond.DiamondData.Type.One;

    public RiddleMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid, Keys.NUM_4);
        addCommand(Keys.NUM_1, new Command() {
            @Override
            public void action() {
                // Never below 1, so a riddle always asks for at least one step.
                sequenceLength = Math.max(1, sequenceLength - 1);
            }
        });
        addCommand(Keys.NUM_2, new Command() {
            @Override
            public void action() {
                sequenceLength++;
            }
        });
        addCommand(Keys.NUM_3, new Command() {
            @Override
            public void action() {
                // Steps through every reward type and wraps from the last back to the first.
                type = Diamond.DiamondData.Type.values()[(type.ordinal() + 1) % Diamond.DiamondData.Type.values().length];
            }
        });
    }

    @Override
    public Screen handleClick(Camera c) {
        // The first click only remembers the point. The second creates both and resets, so the
        // next click starts a new riddle.
        if (position == null) {
            // A copy, not the curPos instance itself.
            position = new Vector2(curPos);
        } else {
            create();
            position = null;
        }
        return null;
    }

    @Override
    public Screen handleRightClick(Camera c) {
        // Drops a half-placed riddle without creating anything.
        position = null;
        return null;
    }

    /**
     * handleClick calls this with position already set; the diamond takes the current cursor
     * point.
     */
    @Override
    protected void create() {
        // The reward is only stored in the riddle; it is assembled when the riddle is solved.
        Diamond.DiamondData reward = new Diamond.DiamondData(new Vector2(curPos), 0L, facingRight, type, false);
        SL.get(EntityAssembler.class).assemble(new Riddle.RiddleData(position, 0L, sequenceLength, reward));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Sequence length", sequenceLength);
        text(sb, "Reward", type);
    }
}
