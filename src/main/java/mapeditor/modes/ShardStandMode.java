/*
 * Places shard stands through DefaultPlacingMode with half-grid and full-grid constraint settings;
 * key 1 cycles color through the Color enum, create assembles ShardStandData from curPos and that
 * color, and the overlay prints it.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.factories.EntityAssembler;
import entities.riddles.Shard;
import entities.riddles.ShardStand;

import servicelocator.SL;

public class ShardStandMode extends DefaultPlacingMode {
    private Shard.ShardData.Color color = Shard.ShardData.Color.Red;

    public ShardStandMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
        addCommand(Keys.NUM_1, new Command() {
            @Override
            public void action() {
                // The modulo wraps past the last color back to index 0.
                color = Shard.ShardData.Color.values()[(color.ordinal() + 1) % Shard.ShardData.Color.values().length];
            }
        });
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new ShardStand.ShardStandData(curPos, 0L, color));
    }

    @Override
    public void drawScreenSpace(SpriteBatch spriteBatch, Camera camera) {
        super.drawScreenSpace(spriteBatch, camera);
        text(spriteBatch, "Color", color);
    }
}
