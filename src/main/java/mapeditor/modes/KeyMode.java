/*
 * Places a key at the cursor with the chosen key type and facing, with both axes snapped to the
 * half grid. Key 1 cycles the type with wrap-around. Key 2 is the facing toggle handed to
 * FacingPlacingMode. The overlay adds the current type below the inherited facing line.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.Key;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * Key 1 steps through the key types, key 2 toggles the facing.
 */
public class KeyMode extends FacingPlacingMode {
    private Key.KeyData.Type type = Key.KeyData.Type.Normal;

    public KeyMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid, Keys.NUM_2);
        addCommand(Keys.NUM_1, new Command() {
            @Override
            public void action() {
                type = Key.KeyData.Type.values()[(type.ordinal() + 1) % Key.KeyData.Type.values().length];
            }
        });
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new Key.KeyData(curPos, 0L, facingRight, type, ""));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Type", type);
    }
}
