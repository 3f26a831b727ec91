/*
 * Repaints tiles of the given Map inside a polygon built with the mouse: clicks go to pm.add and
 * right clicks to pm.remove. Space applies the current tileset to each tile the PolygonMaker
 * reports through its callback, then rebuilds the map's representation so the change shows. Keys 1
 * and 2 keep the tileset number between 0 and 3.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import map.Map;

import mapeditor.PolygonMaker;

import utils.Screen;

/**
 * Space sets the chosen tileset (0 green, 1 violet, 2 cloud, 3 cave) on every tile in the
 * polygon; keys 1 and 2 raise and lower it.
 */
public class TilesetMode extends MapeditorMode {
    private final PolygonMaker pm = new PolygonMaker(false);
    private final Map map;

    private int tileset = 0;

    public TilesetMode(final Map map) {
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
                // Capped at 3: from 2, key 1 gives 3, and a further press keeps 3.
                tileset = Math.min(3, tileset + 1);
            }
        });

        addCommand(Input.Keys.NUM_2, new Command() {
            @Override
            public void action() {
                tileset = Math.max(0, tileset - 1);
            }
        });
    }

    private void act() {
        pm.act(map, new PolygonMaker.IPerTileCallback() {
            @Override
            public void act(boolean bottomLeft, boolean bottomRight, boolean topRight, boolean topLeft, int x, int y) {
                // The corner flags are ignored, so every tile the callback reports takes the
                // tileset whatever its corners are.
                map.tiles[x][y].tileset = tileset;
            }
        });

        // The tileset only changes how tiles look, so bodies are kept.
        map.recreateRepresentation_();
    }

    @Override public void update(float dTime, Camera c) { pm.update(c); }
    @Override public Screen handleClick(Camera c) { pm.add(); return null; }
    @Override public Screen handleRightClick(Camera camera) { pm.remove(); return null; }

    @Override
    public void drawScreenSpace(SpriteBatch spriteBatch, Camera camera) {
        super.drawScreenSpace(spriteBatch, camera);
        text(spriteBatch, "Tileset", tileset);
    }

    @Override
    public void drawWorldSpace(SpriteBatch spriteBatch, Camera camera) {
        pm.draw(spriteBatch, camera);
    }
}
