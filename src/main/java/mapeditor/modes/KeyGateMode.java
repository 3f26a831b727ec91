package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.Key;
import entities.KeyGate;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * Key 1 steps through the key types the gate accepts.
 */
public class KeyGateMode extends DefaultPlacingMode {
    private Key.KeyData.Type type = Key.KeyData.Type.Normal;

    public KeyGateMode() {
        // y uses ToGrid, so the clicked floor point is a whole-grid line before the 2 is added.
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
        addCommand(Keys.NUM_1, new Command() {
            @Override
            public void action() {
                // Wraps to the first type after the last; the Type enum is shared with KeyMode, so
                // both step alike.
                type = Key.KeyData.Type.values()[(type.ordinal() + 1) % Key.KeyData.Type.values().length];
            }
        });
    }

    @Override
    protected void create() {
        // The lower leaf spans y-2..y, so the gate is raised 2 tiles above the clicked floor.
        SL.get(EntityAssembler.class).assemble(new KeyGate.KeyGateData(new Vector2(curPos.x, curPos.y + 2), 0L, type));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Type", type);
    }
}
