/*
 * Scatters small decal images at random over the backdrop layer of a map. create cuts decals out
 * of one sprite sheet into a table keyed by tileset and then by backdrop level. It then runs a
 * batch of random attempts for each map tile. Each attempt picks a random tile, looks up the
 * decals for that tile's tileset and highest backdrop level, picks one by weight and draws it into
 * the Block that covers that spot. The blocks must not be finished yet, because Block.drawTo
 * throws once a texture exists.
 */
package map;

import com.badlogic.gdx.graphics.Pixmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import utils.FileUtils;
import utils.MathUtils;
import utils.PixmapUtils;

public class BackdropDeco {

    /**
     * One sub-image of the decal sheet, with its size in tiles (pixels divided by 8) and a
     * relative weight for the random pick.
     */
    private static class Decal {
        public final Pixmap p;
        public final float w;
        public final float h;
        public final float probability;

        public Decal(Pixmap parent, int x, int y, int width, int height, float relativeProbability) {
            this.p = PixmapUtils.createSub(parent, x, y, width, height, false);
            this.w = p.getWidth() / 8.0f;
            this.h = p.getHeight() / 8.0f;
            this.probability = relativeProbability;
        }

    }

    /**
     * Tileset values must be 0 to 3, since only those keys exist in the table, and backLayer must
     * be numBlocksX by numBlocksY; tiles are indexed [x][y].
     */
    static void create(final int numBlocksX, final int numBlocksY, final Map map, final Block[][] backLayer) {
        final java.util.Map<Integer, java.util.Map<Integer, List<Decal>>> backdropDecos = new HashMap<Integer, java.util.Map<Integer, List<Decal>>>();

        final Pixmap parent = new Pixmap(FileUtils.internal("backdrops/decals.png"));

        // Green levels take overlapping windows of eight 8x8 cells on the sheet's first row; level
        // 1 starts at column 0 and weights its first four cells 1, while levels 2 to 4 start at
        // columns 4, 8 and 12 and weight their last four 1; for example, level 3 with i=5 cuts
        // x=(5+8)*8=104.
        final java.util.Map<Integer, List<Decal>> green = new HashMap<Integer, List<Decal>>();
        green.put(1, new ArrayList<Decal>());
        for (int i = 0; i < 8; i++)
            green.get(1).add(new Decal(parent, i * 8, 0, 8, 8, i < 4 ? 1 : 0.5f));
        green.put(2, new ArrayList<Decal>());
        for (int i = 0; i < 8; i++)
            green.get(2).add(new Decal(parent, (i + 4) * 8, 0, 8, 8, i >= 4 ? 1 : 0.5f));
        green.put(3, new ArrayList<Decal>());
        for (int i = 0; i < 8; i++)
            green.get(3).add(new Decal(parent, (i + 8) * 8, 0, 8, 8, i >= 4 ? 1 : 0.5f));
        green.put(4, new ArrayList<Decal>());
        for (int i = 0; i < 8; i++)
            green.get(4).add(new Decal(parent, (i + 12) * 8, 0, 8, 8, i >= 4 ? 1 : 0.5f));
        backdropDecos.put(0, green);

        // Violet and clouds stay empty, so an attempt that lands on one of those tilesets ends all
        // remaining attempts for the current tile.
        final java.util.Map<Integer, List<Decal>> violet = new HashMap<Integer, List<Decal>>();
        backdropDecos.put(1, violet);

        final java.util.Map<Integer, List<Decal>> clouds = new HashMap<Integer, List<Decal>>();
        backdropDecos.put(2, clouds);

        final java.util.Map<Integer, List<Decal>> cave = new HashMap<Integer, List<Decal>>();
        // Cave level 1 uses twelve cells from the second row (y=8), all weighted equally.
        cave.put(1, new ArrayList<Decal>());
        for (int i = 0; i < 12; i++)
            cave.get(1).add(new Decal(parent, i * 8, 8, 8, 8, 1));
        backdropDecos.put(3, cave);

        for (int i = 0; i < map.tiles.length; i++)
            for (int j = 0; j < map.tiles[i].length; j++) {
                // The tile (i,j) only sets how many attempts run, because the positions are
                // random; the count is 7, or 12 when the top-left tile uses tileset 0, and the
                // compound assignment truncates the halving, so 7 becomes 3 and 12 becomes 6.
                int numDeco = 7;
                if (map.tiles[0][0].tileset == 0)
                    numDeco = 12;
                if (map.tiles[i][j].getBackdropIndex() == 1)
                    numDeco *= 1;
                else if (map.tiles[i][j].getBackdropIndex() != 0)
                    numDeco *= 0.5f;
                for (int t = 0; t < numDeco; t++) {
                    float x = MathUtils.randomInteger(map.getWidth() - 1);
                    float y = MathUtils.randomInteger(map.getHeight() - 1);
                    int tileset = map.tiles[(int) x][(int) y].tileset;
                    int backdropIndex = map.tiles[(int) x][(int) y].getMaxBackdrop();
                    if (backdropDecos.get(tileset).isEmpty()) break;
                    java.util.List<Decal> list = backdropDecos.get(tileset).get(backdropIndex);
                    if (list == null) continue;
                    Decal d = MathUtils.randomElement(list, new MathUtils.IProbabilityChecker<Decal>() {
                        @Override
                        public float getAbsoluteProbability(Decal e) {
                            return e.probability;
                        }
                    });
                    // The decal's footprint in tiles around x; an 8-pixel decal (w=1) at x=10
                    // gives lx=ceil(9.5)=10 and rx=floor(10.5)=10; a footprint past any map edge
                    // skips the attempt.
                    int lx = (int) Math.ceil(x - d.w / 2);
                    int rx = (int) Math.floor(d.w / 2 + x);
                    int by = (int) Math.ceil(y - d.h / 2);
                    int ty = (int) Math.floor(d.h / 2 + y);
                    if (lx < 0 || rx >= map.tiles.length || by < 0 || ty >= map.tiles[0].length) continue;
                    // a block covers 63 tiles of 8 pixels each
                    int bX = (int) Math.floor(x / 63.0f);
                    int bY = (int) Math.floor(y / 63.0f);
                    if (bX >= numBlocksX || bY >= numBlocksY) continue;
                    // Reduces x and y to tile coordinates inside the block, so x=130 gives bX=2
                    // and a local x of 4.
                    while (x >= 63)
                        x -= 63;
                    while (y >= 63)
                        y -= 63;
                    // Pixel centre of the local tile, with y flipped because the block pixmap
                    // grows downward; a local x of 4 gives px=36; then ±5 px of jitter is added
                    // and the decal is centred on that point.
                    float px = 8.0f * x + 4.0f;
                    float py = Block.SIZE_PIXEL - 8.0f * y - 4.0f;
                    px += MathUtils.randomFloat(-5, 5);
                    py += MathUtils.randomFloat(-5, 5);
                    backLayer[bX][bY].drawTo(d.p, (int) px - d.p.getWidth() / 2, (int) py - d.p.getHeight() / 2);
                }
            }
    }

}
