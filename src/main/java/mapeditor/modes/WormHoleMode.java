/*
 * Places wormholes through the factory given in the constructor, using half-grid and full-grid
 * constraints and a Direction8 picked by key: 1 steps to the next value and 2 to the previous,
 * both wrapping. create passes curPos and the direction, and the overlay prints the direction.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.WormHole;
import entities.factories.WormHoleFactory;

import utils.Direction8;

public class WormHoleMode extends DefaultPlacingMode {
    private Direction8 dir = Direction8.Up;
    private final WormHoleFactory f;

    public WormHoleMode(final WormHoleFactory f) {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
        this.f = f;
        addCommand(Keys.NUM_1, new Command() {
            @Override
            public void action() {
                dir = Direction8.values()[(dir.ordinal() + 1) % Direction8.values().length];
            }
        });
        addCommand(Keys.NUM_2, new Command() {
            @Override
            public void action() {
                // Adding 7 rather than subtracting 1 keeps the index non-negative; with eight
                // values, ordinal 0 becomes 7, one step back.
                dir = Direction8.values()[(dir.ordinal() + 7) % Direction8.values().length];
            }
        });
    }

    @Override
    protected void create() {
        f.create(new WormHole.WormHoleData(curPos, dir, 0L, null));
    }


    @Override
    public void drawScreenSpace(SpriteBatch spriteBatch, Camera camera) {
        super.drawScreenSpace(spriteBatch, camera);
        text(spriteBatch, "direction", dir);
    }
}
