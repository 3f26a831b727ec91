/*
 * Edits tile stone codes inside a polygon built with PolygonMaker: left and right clicks add and
 * remove polygon points at the cursor fed in by update, SPACE fills and DEL clears. For each tile
 * PolygonMaker visits, the callback gets four corner flags and tile coordinates, maps them to a
 * code from 0 to 5, and writes it back. After the pass the map's bodies and representation are
 * rebuilt.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import map.Map;

import mapeditor.PolygonMaker;

import utils.Screen;

public class StoneMode extends MapeditorMode {
    private final PolygonMaker pm = new PolygonMaker(true);
    private final Map map;

    public StoneMode(final Map map) {
        this.map = map;

        addCommand(Input.Keys.SPACE, new Command() {
            @Override
            public void action() {
                act(true);
            }
        });

        addCommand(Input.Keys.DEL, new Command() {
            @Override
            public void action() {
                act(false);
            }
        });
    }

    private void act(final boolean fill) {
        pm.act(map, new PolygonMaker.IPerTileCallback() {
            @Override
            public void act(boolean bottomLeft, boolean bottomRight, boolean topRight, boolean topLeft, int x, int y) {
                int stone = 0;
                int oldStone = map.tiles[x][y].stone;

                if (fill) {
                    // Fill: all four corners set, or a tile already at 1, gives 1; otherwise the
                    // first matching corner pattern picks 2 to 5, and with no match stone stays 0.
                    if ((bottomLeft && bottomRight && topRight && topLeft) || oldStone == 1) {
                        stone = 1;
                    } else if (!topRight && bottomLeft) {
                        stone = 2;
                    } else if (!bottomRight && topLeft) {
                        stone = 3;
                    } else if (!bottomLeft && topRight) {
                        stone = 4;
                    } else if (!topLeft && bottomRight) {
                        stone = 5;
                    }

                    // Codes 2 and 4, and 3 and 5, act as complements: filling the complement of
                    // the existing code gives 1, e.g. old 2 with new 4.
                    if ((oldStone == 2 && stone == 4)
                            || (oldStone == 3 && stone == 5)
                            || (oldStone == 4 && stone == 2)
                            || (oldStone == 5 && stone == 3)) {
                        stone = 1;
                    }
                } else {
                    // Clear mirrors fill: all four corners or an already-empty tile gives 0, and
                    // each corner pattern maps to the opposite code, so bottom-left without
                    // top-right gives 4 where fill gave 2.
                    if ((bottomLeft && bottomRight && topRight && topLeft) || oldStone == 0) {
                        stone = 0;
                    } else if (!topRight && bottomLeft) {
                        stone = 4;
                    } else if (!bottomRight && topLeft) {
                        stone = 5;
                    } else if (!bottomLeft && topRight) {
                        stone = 2;
                    } else if (!topLeft && bottomRight) {
                        stone = 3;
                    }

                    // Here a complement pair collapses to 0, e.g. old 3 cut with new 5.
                    if ((oldStone == 2 && stone == 4)
                            || (oldStone == 3 && stone == 5)
                            || (oldStone == 4 && stone == 2)
                            || (oldStone == 5 && stone == 3)) {
                        stone = 0;
                    }
                }

                map.tiles[x][y].stone = stone;
            }
        });

        // Bodies and representation are rebuilt once after the whole pass, not per tile.
        map.recreateBodies_();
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
    }

    @Override
    public void drawWorldSpace(SpriteBatch spriteBatch, Camera camera) {
        pm.draw(spriteBatch, camera);
    }

}
