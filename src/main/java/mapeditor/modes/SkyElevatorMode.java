/*
 * Places one of two sky elevator parts at the cursor, picked by the flag that key 1 flips, with
 * the same distance value for either part. Each part is a separate placement, so a full elevator
 * needs two placements made with a matching distance.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.SkyElevatorBasket;
import entities.SkyElevatorMain;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * Key 1 switches between the top station (main) and the bottom basket; keys 2 and 3 set how many
 * sectors apart they are. Both parts must share the same world x.
 */
public class SkyElevatorMode extends DefaultPlacingMode {
    /**
     * False places the main part and true the basket; the same flag chooses the label drawn on
     * screen.
     */
    private boolean basket = false;
    private int distance = 1;

    public SkyElevatorMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
        addCommand(Keys.NUM_1, new Command() {
            @Override
            public void action() {
                basket = !basket;
            }
        });
        addCommand(Keys.NUM_2, new Command() {
            @Override
            public void action() {
                // Distance never drops below 1: at 1, key 2 keeps it at 1, while key 3 raises it
                // with no limit.
                distance = Math.max(1, distance - 1);
            }
        });
        addCommand(Keys.NUM_3, new Command() {
            @Override
            public void action() {
                distance++;
            }
        });
    }

    @Override
    protected void create() {
        if (basket)
            SL.get(EntityAssembler.class).assemble(new SkyElevatorBasket.SkyElevatorBasketData(curPos, 0L, distance));
        else
            SL.get(EntityAssembler.class).assemble(new SkyElevatorMain.SkyElevatorMainData(curPos, 0L, distance));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Part", basket ? "Basket" : "Main");
        text(sb, "Distance", distance);
    }
}
