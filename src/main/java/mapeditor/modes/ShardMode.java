/*
 * Places shards on the half grid through DefaultPlacingMode, with two key toggles: 1 flips tilted
 * and 2 steps color to the next Color value. create builds ShardData from the current position and
 * both settings, and the screen overlay prints them.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.factories.EntityAssembler;
import entities.riddles.Shard;

import servicelocator.SL;

public class ShardMode extends DefaultPlacingMode {
    private boolean tilted = true;
    private Shard.ShardData.Color color = Shard.ShardData.Color.Red;

    public ShardMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
        addCommand(Keys.NUM_1, new Command() {
            @Override
            public void action() {
                tilted = !tilted;
            }
        });
        addCommand(Keys.NUM_2, new Command() {
            @Override
            public void action() {
                // The modulo wraps past the last color back to index 0.
                color = Shard.ShardData.Color.values()[(color.ordinal() + 1) % Shard.ShardData.Color.values().length];
            }
        });
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new Shard.ShardData(curPos, 0L, tilted, color));
    }

    @Override
    public void drawScreenSpace(SpriteBatch spriteBatch, Camera camera) {
        super.drawScreenSpace(spriteBatch, camera);
        text(spriteBatch, "Tilted", tilted);
        text(spriteBatch, "Color", color);
    }
}
