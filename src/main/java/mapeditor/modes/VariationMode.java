/*
 * Writes one variation number to every tile a PolygonMaker pass visits. Clicks add or remove
 * polygon points, SPACE applies, and keys 1 and 2 raise or lower the number. update feeds the
 * cursor to the PolygonMaker, the world pass draws the polygon, and the overlay shows the current
 * variation. After each pass only the map representation is rebuilt, not the bodies.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import map.Map;

import mapeditor.PolygonMaker;

import utils.Screen;

public class VariationMode extends MapeditorMode {
    private final PolygonMaker pm = new PolygonMaker(false);
    private final Map map;

    private int variation = 0;

    public VariationMode(final Map map) {
        this.map = map;

        addCommand(Input.Keys.SPACE, new Command() {
            @Override
            public void action() {
                act();
            }
        });

        addCommand(Input.Keys.NUM_1, new Command() {
            @Override
            public void action() {
                variation++;
            }
        });

        addCommand(Input.Keys.NUM_2, new Command() {
            @Override
            public void action() {
                variation--;
                // The clamp keeps variation at 0 or above; no upper limit is applied here.
                variation = Math.max(0, variation);
            }
        });
    }

    private void act() {
        pm.act(map, new PolygonMaker.IPerTileCallback() {
            @Override
            public void act(boolean bottomLeft, boolean bottomRight, boolean topRight, boolean topLeft, int x, int y) {
                // Every visited tile gets the same value; the corner flags are not read.
                map.setVariation_(x, y, variation);
            }
        });

        map.recreateRepresentation_();
    }

    @Override
    public void update(float dTime, Camera c) {
        pm.update(c);
    }

    @Override
    public Screen handleClick(Camera c) {
        pm.add();
        return null;
    }

    @Override
    public Screen handleRightClick(Camera camera) {
        pm.remove();
        return null;
    }

    @Override
    public void drawScreenSpace(SpriteBatch spriteBatch, Camera camera) {
        super.drawScreenSpace(spriteBatch, camera);
        text(spriteBatch, "Variation", variation);
    }

    @Override
    public void drawWorldSpace(SpriteBatch spriteBatch, Camera camera) {
        pm.draw(spriteBatch, camera);
    }

}
