/*
 * Edits one of four backdrop layers of the map by drawing eight-way polygons. Clicks and right
 * clicks add and remove vertices in the PolygonMaker, space fills the closed polygon, delete
 * erases it, and keys 1 to 4 choose the layer. For each covered tile, the callback turns the four
 * sample flags and the tile's old value into a new value: 0, 1, or one of 2 to 5, picked by which
 * corners are missing. The map representation is rebuilt afterwards.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import map.Map;

import mapeditor.PolygonMaker;

import utils.Screen;

public class BackdropMode extends MapeditorMode {
    /**
     * Layer edited by act; the number keys only ever set it to 1 through 4.
     */
    private int backdropNum = 1;

    /**
     * Eight-way, so polygon edges may run diagonally through tiles.
     */
    private final PolygonMaker pm = new PolygonMaker(true);
    private final Map map;

    public BackdropMode(final Map map) {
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

        addCommand(Input.Keys.NUM_1, new Command() {
            @Override
            public void action() {
                backdropNum = 1;
            }
        });

        addCommand(Input.Keys.NUM_2, new Command() {
            @Override
            public void action() {
                backdropNum = 2;
            }
        });

        addCommand(Input.Keys.NUM_3, new Command() {
            @Override
            public void action() {
                backdropNum = 3;
            }
        });

        addCommand(Input.Keys.NUM_4, new Command() {
            @Override
            public void action() {
                backdropNum = 4;
            }
        });
    }

    private void act(final boolean fill) {
        pm.act(map, new PolygonMaker.IPerTileCallback() {
            @Override
            public void act(boolean bl, boolean br, boolean tr, boolean tl, int x, int y) {
                int backdrop = 0;

                int oldBackdrop = 0;
                if(backdropNum == 1) {
                    oldBackdrop = map.tiles[x][y].backdrop1;
                }
                else if(backdropNum == 2) {
                    oldBackdrop = map.tiles[x][y].backdrop2;
                }
                else if(backdropNum == 3) {
                    oldBackdrop = map.tiles[x][y].backdrop3;
                }
                else if(backdropNum == 4) {
                    oldBackdrop = map.tiles[x][y].backdrop4;
                }

                if(fill) {
                    // Fill: a fully covered tile, or one already at 1, becomes 1. Otherwise the
                    // first matching corner pattern picks 2 to 5; for example, bl inside and tr
                    // outside gives 2.
                    if((bl && br && tr && tl) || oldBackdrop == 1) {
                        backdrop = 1;
                    }
                    else if(!tr && bl) {
                        backdrop = 2;
                    }
                    else if(!br && tl) {
                        backdrop = 3;
                    }
                    else if(!bl && tr) {
                        backdrop = 4;
                    }
                    else if(!tl && br) {
                        backdrop = 5;
                    }

                    // Filling the opposite partial of an existing one completes the tile: old 2
                    // with new 4, old 3 with new 5, and the reverse pairs all become 1.
                    if((oldBackdrop == 2 && backdrop == 4)
                            || (oldBackdrop == 3 && backdrop == 5)
                            || (oldBackdrop == 4 && backdrop == 2)
                            || (oldBackdrop == 5 && backdrop == 3)) {
                        backdrop = 1;
                    }
                }
                else {
                    // Erase: a fully covered tile, or one already at 0, becomes 0. Otherwise each
                    // pattern leaves the opposite value to the one fill would give, so bl inside
                    // and tr outside leaves 4.
                    if((bl && br && tr && tl) || oldBackdrop == 0) {
                        backdrop = 0;
                    }
                    else if(!tr && bl) {
                        backdrop = 4;
                    }
                    else if(!br && tl) {
                        backdrop = 5;
                    }
                    else if(!bl && tr) {
                        backdrop = 2;
                    }
                    else if(!tl && br) {
                        backdrop = 3;
                    }

                    // When the remainder is the opposite of the tile's old partial value, nothing
                    // of it is left and the tile becomes 0.
                    if((oldBackdrop == 2 && backdrop == 4)
                            || (oldBackdrop == 3 && backdrop == 5)
                            || (oldBackdrop == 4 && backdrop == 2)
                            || (oldBackdrop == 5 && backdrop == 3)) {
                        backdrop = 0;
                    }
                }

                if(backdropNum == 1) {
                    map.setBackdrop1_(x, y, backdrop);
                }
                else if(backdropNum == 2) {
                    map.setBackdrop2_(x, y, backdrop);
                }
                else if(backdropNum == 3) {
                    map.setBackdrop3_(x, y, backdrop);
                }
                else {
                    map.setBackdrop4_(x, y, backdrop);
                }
            }
        });

        // The representation is rebuilt once, after all tiles are written. This also runs when
        // pm.act rejected the polygon and changed nothing.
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
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);

        // Shows which layer the next fill or erase targets.
        text(sb, "Num", backdropNum);
    }

    @Override
    public void drawWorldSpace(SpriteBatch sb, Camera camera) {
        pm.draw(sb, camera);
    }
}
