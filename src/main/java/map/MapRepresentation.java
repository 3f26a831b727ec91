/*
 * Turns a map's tile grid into pre-rendered pixel blocks of 63 by 63 tiles, a front layer for
 * solid tiles and a back layer for backdrops, and draws the visible blocks through a sprite cache.
 * The constructor loads the tileset and backdrop pixmaps. load builds one Block per 63-tile
 * square; when DSM asks for blocks to be recreated, it also paints every tile into them, adds
 * decorations and blends the seams, and it always spawns cloud particles. finish must follow load:
 * it saves blocks if required and records one cache ID per block, which drawFront and drawBack
 * replay for the blocks around the camera. unload disposes the blocks and clears the cache so load
 * can run again.
 */
package map;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;

import debug.DSM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import particles.ParticleManager;

import servicelocator.SL;

import utils.FileUtils;
import utils.MySpriteCache;
import utils.ParticleUtils;

import world.World;

public class MapRepresentation {
    /**
     * Blocks indexed [blockX][blockY], each covering 63 by 63 tiles; they are sized in load and
     * stay null until then.
     */
    private Block[][] backLayer;
    private Block[][] frontLayer;

    /**
     * Guards load and unload so each runs once per cycle; finish asserts it is set.
     */
    private boolean isLoaded = false;
    /**
     * The outer index is a tile's tileset value and the inner index its variation; load falls back
     * to entry 0 of either when the value is past the end.
     */
    private final ArrayList<List<Pixmap>> tilesets = new ArrayList<>();
    /**
     * Backdrop pixmaps for layers 1 to 4, each indexed by a tile's tileset value; in layers 2 to
     * 4, entries 2 and 3 are null.
     */
    private final Pixmap[] backdrops1 = new Pixmap[4];  // back most layer
    private final Pixmap[] backdrops2 = new Pixmap[4];
    private final Pixmap[] backdrops3 = new Pixmap[4];
    private final Pixmap[] backdrops4 = new Pixmap[4];

    /**
     * Set by load and used by draw, finish and unload, so those need load to have run first.
     */
    private MySpriteCache sc = null;
    /**
     * Each entry holds the cache ID of one block's front or back layer, as returned by endCache in
     * finish; the arrays are sized by tile counts, which are at least the block counts, so block
     * indices always fit.
     */
    private final int[][] frontCacheIDs;
    private final int[][] backCacheIDs;
    private final Map map;
    /**
     * One integer per tile from 0 to 100 inclusive, rounded from Math.random once at construction.
     */
    private final int[][] randomOffset;


    public MapRepresentation(Map map) {
        // map.tiles[0] is read, so the map needs at least one column; the first index is tile x
        // and the second tile y.
        frontCacheIDs = new int[map.tiles.length][map.tiles[0].length];
        backCacheIDs = new int[map.tiles.length][map.tiles[0].length];
        this.map = map;
        randomOffset = new int[map.tiles.length][map.tiles[0].length];
        for (int i = 0; i < map.tiles.length; i++) {
            for (int j = 0; j < map.tiles[0].length; j++) {
                randomOffset[i][j] = (int) Math.round(Math.random() * 100);
            }
        }
        // Four tilesets are registered in order, so a tile's tileset value 0 to 3 picks one; only
        // the first and the last offer more than one variation.
        tilesets.add(Arrays.asList(
                new Pixmap(FileUtils.internal("map/green.png")),
                new Pixmap(FileUtils.internal("map/greenDire.png")),
                new Pixmap(FileUtils.internal("map/greenSemiDark.png")),
                new Pixmap(FileUtils.internal("map/greenDark.png")),
                new Pixmap(FileUtils.internal("map/greenUnderwater.png")),
                new Pixmap(FileUtils.internal("map/greenPlain.png"))
        ));
        tilesets.add(Arrays.asList(
                new Pixmap(FileUtils.internal("map/violet.png"))
        ));
        tilesets.add(Arrays.asList(
                new Pixmap(FileUtils.internal("map/cloudNormal.png"))
        ));
        tilesets.add(Arrays.asList(
                new Pixmap(FileUtils.internal("map/cave.png")),
                new Pixmap(FileUtils.internal("map/caveUnderwater.png"))
        ));
        // Each backdrop array has one slot per tileset index, in the same order as the tilesets
        // above.
        backdrops1[0] = new Pixmap(FileUtils.internal("backdrops/green1.png"));
        backdrops1[1] = new Pixmap(FileUtils.internal("backdrops/violet1.png"));
        backdrops1[2] = new Pixmap(FileUtils.internal("backdrops/cloud1.png"));
        backdrops1[3] = new Pixmap(FileUtils.internal("backdrops/cave1.png"));
        backdrops2[0] = new Pixmap(FileUtils.internal("backdrops/green2.png"));
        backdrops2[1] = new Pixmap(FileUtils.internal("backdrops/violet2.png"));
        backdrops2[2] = null;
        backdrops2[3] = null;
        backdrops3[0] = new Pixmap(FileUtils.internal("backdrops/green3.png"));
        backdrops3[1] = new Pixmap(FileUtils.internal("backdrops/violet2.png"));
        backdrops3[2] = null;
        backdrops3[3] = null;
        backdrops4[0] = new Pixmap(FileUtils.internal("backdrops/green4.png"));
        backdrops4[1] = new Pixmap(FileUtils.internal("backdrops/violet2.png"));
        backdrops4[2] = null;
        backdrops4[3] = null;
    }

    /**
     * Works out which blocks the camera view overlaps and replays their cached geometry, dividing
     * camera coordinates by 8 per tile and 63 tiles per block. For example, with x at 1200, screen
     * width 800 and zoom 2, the half width is 400 / 2 = 200, so left is 1000 and its block is 1000
     * / 504 = 1.98, cast to 1.
     */
    private void draw(Camera camera, int[][] cacheIDs, MySpriteCache sc) {
        // getWidth() / 2 is integer division before the float division by the zoom factor.
        float left = camera.getPosition().x - Gdx.graphics.getWidth() / 2 / camera.getZoomfactor();
        // The extra 1 widens the right bound slightly before its block index is taken.
        float right = camera.getPosition().x + Gdx.graphics.getWidth() / 2 / camera.getZoomfactor() + 1;
        int ax = (int) Math.max(0, left / 1 / 8 / 63);
        // Clamps to the last block: a map 100 tiles wide has ceil(100 / 63) - 1 = 1 as its highest
        // block index. Math.min returns a float here, which the cast truncates.
        int bx = (int) Math.min((int) Math.ceil((float) map.tiles.length / 63) - 1, right / 1 / 8 / 63);
        float bottom = camera.getPosition().y - Gdx.graphics.getHeight() / 2 / camera.getZoomfactor();
        float top = camera.getPosition().y + Gdx.graphics.getHeight() / 2 / camera.getZoomfactor();
        // The lower bounds clamp at 0 but not at the last block; if the view lies past the map, ax
        // exceeds bx and the loops draw nothing.
        int ay = (int) Math.max(0, bottom / 1 / 8 / 63);
        int by = (int) Math.min((int) Math.ceil((float) map.tiles[0].length / 63) - 1, top / 1 / 8 / 63);
        for (int i = ax; i <= bx; i++) {
            for (int j = ay; j <= by; j++) {
                sc.draw(cacheIDs[i][j]);
            }
        }
    }

    /**
     * Flushing first renders sprites already queued in the batch, so they end up beneath the front
     * tiles drawn from the cache.
     */
    public void drawFront(SpriteBatch sb, Camera camera) {
        sb.flush();
        sc.begin();
        draw(camera, frontCacheIDs, sc);
        sc.end();
    }

    public void drawBack(SpriteBatch sb, Camera camera) {
        // Unlike drawFront, this does not flush the batch before the cache starts.
        sc.begin();
        draw(camera, backCacheIDs, sc);
        sc.end();
    }

    /**
     * Maps a solid tile's shape and its exposed sides to a row in the tileset image. Full tiles
     * (solid 1) use a 4-bit mask of up 1, right 2, down 4 and left 8, giving rows 0 to 15; a full
     * tile open above and to the left gets 1 + 8 = 9. The slope shapes 2 to 5 start at rows 20,
     * 24, 28 and 32 and add 1 and 2 for their two straight sides, so solid 4 with only its right
     * side open gives 30.
     */
    private int calculateTileIndex(int i, int j, int solid, int ts, boolean tilesetChangeIsEdge) {
        int index;
        if (solid == 1) {
            index = 0;
            // With tilesetChangeIsEdge true, a neighbour of another tileset also counts as an
            // edge, and that neighbour is indexed with no range check; with it false, the && stops
            // before the array is read.
            if (map.requiresEdge(i, j, utils.Direction4.Up, Map.EdgeType.Solid, false)
                    || (tilesetChangeIsEdge && map.tiles[i][j + 1].tileset != ts)) {
                index += 1;
            }
            if (map.requiresEdge(i, j, utils.Direction4.Right, Map.EdgeType.Solid, false)
                    || (tilesetChangeIsEdge && map.tiles[i + 1][j].tileset != ts)) {
                index += 2;
            }
            if (map.requiresEdge(i, j, utils.Direction4.Down, Map.EdgeType.Solid, false)
                    || (tilesetChangeIsEdge && map.tiles[i][j - 1].tileset != ts)) {
                index += 4;
            }
            if (map.requiresEdge(i, j, utils.Direction4.Left, Map.EdgeType.Solid, false)
                    || (tilesetChangeIsEdge && map.tiles[i - 1][j].tileset != ts)) {
                index += 8;
            }
        } else if (solid == 2) { //blockLeft
            index = 20;
            if (map.requiresEdge(i, j, utils.Direction4.Down, Map.EdgeType.Solid, false)
                    || (tilesetChangeIsEdge && map.tiles[i][j - 1].tileset != ts)) {
                index += 1;
            }
            if (map.requiresEdge(i, j, utils.Direction4.Left, Map.EdgeType.Solid, false)
                    || (tilesetChangeIsEdge && map.tiles[i - 1][j].tileset != ts)) {
                index += 2;
            }
        } else if (solid == 3) { //blockUp
            index = 24;
            if (map.requiresEdge(i, j, utils.Direction4.Up, Map.EdgeType.Solid, false)
                    || (tilesetChangeIsEdge && map.tiles[i][j + 1].tileset != ts)) {
                index += 1;
            }
            if (map.requiresEdge(i, j, utils.Direction4.Left, Map.EdgeType.Solid, false)
                    || (tilesetChangeIsEdge && map.tiles[i - 1][j].tileset != ts)) {
                index += 2;
            }
        } else if (solid == 4) { //blockRight
            index = 28;
            if (map.requiresEdge(i, j, utils.Direction4.Up, Map.EdgeType.Solid, false)
                    || (tilesetChangeIsEdge && map.tiles[i][j + 1].tileset != ts)) {
                index += 1;
            }
            if (map.requiresEdge(i, j, utils.Direction4.Right, Map.EdgeType.Solid, false)
                    || (tilesetChangeIsEdge && map.tiles[i + 1][j].tileset != ts)) {
                index += 2;
            }
        } else if (solid == 5) { //blockDown
            index = 32;
            if (map.requiresEdge(i, j, utils.Direction4.Right, Map.EdgeType.Solid, false)
                    || (tilesetChangeIsEdge && map.tiles[i + 1][j].tileset != ts)) {
                index += 1;
            }
            if (map.requiresEdge(i, j, utils.Direction4.Down, Map.EdgeType.Solid, false)
                    || (tilesetChangeIsEdge && map.tiles[i][j - 1].tileset != ts)) {
                index += 2;
            }
        } else {
            // Any other solid value, including 0, yields -1 when assertions are disabled; load
            // only calls this for non-zero solid values.
            assert false;
            index = -1;
        }
        return index;
    }

    /**
     * Range checks on the tile grid, used by calculateBackdropIndex before it reads a neighbour.
     */
    private boolean inRangeX(int x) {
        return x >= 0 && x < map.tiles.length;
    }

    private boolean inRangeY(int y) {
        return y >= 0 && y < map.tiles[0].length;
    }

    /**
     * Computes the tileset row for one backdrop layer of a tile, using the same row layout as
     * calculateTileIndex. A layer whose own shape is 0 borrows the first non-zero shape from the
     * layers after it: with backdrop1 = 0, backdrop2 = 0 and backdrop3 = 4, layer 1 takes shape 4
     * and starts at row 28.
     */
    private int calculateBackdropIndex(int i, int j, int forBackdrop, int backdrop1, int backdrop2, int backdrop3, int backdrop4, int backdropTS) {
        int backdrop;
        if (forBackdrop == 1) {
            if (backdrop1 == 0 && backdrop2 != 0) {
                backdrop = backdrop2;
            } else if (backdrop1 == 0 && backdrop3 != 0) {
                backdrop = backdrop3;
            } else if (backdrop1 == 0 && backdrop4 != 0) {
                backdrop = backdrop4;
            } else {
                backdrop = backdrop1;
            }
        } else if (forBackdrop == 2) {
            if (backdrop2 == 0 && backdrop3 != 0) {
                backdrop = backdrop3;
            } else if (backdrop2 == 0 && backdrop4 != 0) {
                backdrop = backdrop4;
            } else {
                backdrop = backdrop2;
            }
        } else if (forBackdrop == 3) {
            if (backdrop3 == 0 && backdrop4 != 0) {
                backdrop = backdrop4;
            } else {
                backdrop = backdrop3;
            }
        } else { //forBackdrop == 4
            backdrop = backdrop4;
        }
        // Besides what requiresEdge reports, a side counts as an edge where the neighbour has a
        // different backdropTileset; the neighbour is only read when inRangeX or inRangeY confirms
        // it exists, so tiles on the map border skip that test.
        int index;
        if (backdrop == 1) { //full
            index = 0;
            if (map.requiresEdge(i, j, utils.Direction4.Up, Map.EdgeType.Backdrop, false)
                    || (inRangeY(j + 1) && map.tiles[i][j + 1].backdropTileset != backdropTS)) {
                index += 1;
            }
            if (map.requiresEdge(i, j, utils.Direction4.Right, Map.EdgeType.Backdrop, false)
                    || (inRangeX(i + 1) && map.tiles[i + 1][j].backdropTileset != backdropTS)) {
                index += 2;
            }
            if (map.requiresEdge(i, j, utils.Direction4.Down, Map.EdgeType.Backdrop, false)
                    || (inRangeY(j - 1) && map.tiles[i][j - 1].backdropTileset != backdropTS)) {
                index += 4;
            }
            if (map.requiresEdge(i, j, utils.Direction4.Left, Map.EdgeType.Backdrop, false)
                    || (inRangeX(i - 1) && map.tiles[i - 1][j].backdropTileset != backdropTS)) {
                index += 8;
            }
        } else if (backdrop == 2) { //left
            index = 20;
            if (map.requiresEdge(i, j, utils.Direction4.Down, Map.EdgeType.Backdrop, false)
                    || (inRangeY(j - 1) && map.tiles[i][j - 1].backdropTileset != backdropTS)) {
                index += 1;
            }
            if (map.requiresEdge(i, j, utils.Direction4.Left, Map.EdgeType.Backdrop, false)
                    || (inRangeX(i - 1) && map.tiles[i - 1][j].backdropTileset != backdropTS)) {
                index += 2;
            }
        } else if (backdrop == 3) { //up
            index = 24;
            if (map.requiresEdge(i, j, utils.Direction4.Up, Map.EdgeType.Backdrop, false)
                    || (inRangeY(j + 1) && map.tiles[i][j + 1].backdropTileset != backdropTS)) {
                index += 1;
            }
            if (map.requiresEdge(i, j, utils.Direction4.Left, Map.EdgeType.Backdrop, false)
                    || (inRangeX(i - 1) && map.tiles[i - 1][j].backdropTileset != backdropTS)) {
                index += 2;
            }
        } else if (backdrop == 4) { //right
            index = 28;
            if (map.requiresEdge(i, j, utils.Direction4.Up, Map.EdgeType.Backdrop, false)
                    || (inRangeY(j + 1) && map.tiles[i][j + 1].backdropTileset != backdropTS)) {
                index += 1;
            }
            if (map.requiresEdge(i, j, utils.Direction4.Right, Map.EdgeType.Backdrop, false)
                    || (inRangeX(i + 1) && map.tiles[i + 1][j].backdropTileset != backdropTS)) {
                index += 2;
            }
        } else if (backdrop == 5) { //down
            index = 32;
            if (map.requiresEdge(i, j, utils.Direction4.Right, Map.EdgeType.Backdrop, false)
                    || (inRangeX(i+1) && map.tiles[i + 1][j].backdropTileset != backdropTS)) {
                index += 1;
            }
            if (map.requiresEdge(i, j, utils.Direction4.Down, Map.EdgeType.Backdrop, false)
                || (inRangeY(j-1) && map.tiles[i][j - 1].backdropTileset != backdropTS)) {
                    index += 2;
                }
            }                                  else {
                    // Reached when the chosen shape is 0, meaning this layer and every later one
                    // are empty, or when it is an unknown value.
                    index = -1;
                }
        return index;
    }

    /**
     * Builds the blocks for this map once and returns true; later calls before unload return false
     * and change nothing. It stores sc for finish, draw and unload.
     */
    public boolean load(SpriteBatch sb, MySpriteCache sc) {
        if (!isLoaded) {
            isLoaded = true;
            this.sc = sc;
            // Block counts round up, so 130 tiles give ceil(130 / 63.0) = 3 blocks, the last one
            // only partly filled.
            int numBlocksX = (int) Math.ceil((float) map.tiles.length / 63);
            int numBlocksY = (int) Math.ceil((float) map.tiles[0].length / 63);
            backLayer = new Block[numBlocksX][numBlocksY];
            frontLayer = new Block[numBlocksX][numBlocksY];

            World.SectorData sd = map.sd;
            for (int i = 0; i < numBlocksX; i++) {
                for (int j = 0; j < numBlocksY; j++) {
                    // Block coordinates are offset by the sector position in map.sd, so blocks of
                    // different sectors get different coordinates.
                    int bx = sd.x + i;
                    int by = sd.y + j;
                    // The first argument is true only when DSM is not set to recreate blocks and a
                    // file for this block and layer already exists.
                    frontLayer[i][j] = new Block(!DSM.isSaveAndRecreateBlocks() && Block.blockExistsAsFile(bx, by, "front"), bx, by, "front");
                    backLayer[i][j] = new Block(!DSM.isSaveAndRecreateBlocks() && Block.blockExistsAsFile(bx, by, "back"), bx, by, "back");
                }
            }

            // draw to the block

            // draw backdrops
            if (DSM.isSaveAndRecreateBlocks()) {
                // All painting up to the seam blending runs only in recreate mode; otherwise the
                // blocks keep what their constructor gave them, and only the cloud particles below
                // are spawned.
                for (int i = 0; i < map.tiles.length; i++) {
                    for (int j = 0; j < map.tiles[0].length; j++) {
                        // Tile (i, j) falls in block (i / 63, j / 63) at position (i % 63, j %
                        // 63); for example, tile x 130 lands in block 2 at offset 4.
                        int bX = i / 63;
                        int bY = j / 63;
                        if (bX < numBlocksX && bY < numBlocksY) {
                            int ts = map.tiles[i][j].backdropTileset;
                            int index;
                            //draw back1
                            index = calculateBackdropIndex(i, j, 1, map.tiles[i][j].backdrop1, map.tiles[i][j].backdrop2, map.tiles[i][j].backdrop3, map.tiles[i][j].backdrop4, ts);
                            // Layer 1 is painted for every tile, while layers 2 to 4 below are
                            // painted only where their own value is non-zero; later layers paint
                            // over earlier ones in the same block.
                            drawTile(sb, backLayer[bX][bY], i % 63, j % 63, index, backdrops1[map.tiles[i][j].tileset]);
                        }
                        //draw back2
                        if (bX < numBlocksX && bY < numBlocksY && map.tiles[i][j].backdrop2 != 0) {
                            int ts = map.tiles[i][j].backdropTileset;
                            int index;
                            index = calculateBackdropIndex(i, j, 2, map.tiles[i][j].backdrop1, map.tiles[i][j].backdrop2, map.tiles[i][j].backdrop3, map.tiles[i][j].backdrop4, ts);
                            drawTile(sb, backLayer[bX][bY], i % 63, j % 63, index, backdrops2[map.tiles[i][j].tileset]);
                        }
                        //draw back3
                        if (bX < numBlocksX && bY < numBlocksY && map.tiles[i][j].backdrop3 != 0) {
                            int ts = map.tiles[i][j].backdropTileset;
                            int index;
                            index = calculateBackdropIndex(i, j, 3, map.tiles[i][j].backdrop1, map.tiles[i][j].backdrop2, map.tiles[i][j].backdrop3, map.tiles[i][j].backdrop4, ts);
                            drawTile(sb, backLayer[bX][bY], i % 63, j % 63, index, backdrops3[map.tiles[i][j].tileset]);
                        }
                        //draw back4
                        if (bX < numBlocksX && bY < numBlocksY && map.tiles[i][j].backdrop4 != 0) {
                            int ts = map.tiles[i][j].backdropTileset;
                            int index;
                            index = calculateBackdropIndex(i, j, 4, map.tiles[i][j].backdrop1, map.tiles[i][j].backdrop2, map.tiles[i][j].backdrop3, map.tiles[i][j].backdrop4, ts);
                            drawTile(sb, backLayer[bX][bY], i % 63, j % 63, index, backdrops4[map.tiles[i][j].tileset]);
                        }
                    }
                }
                // Backdrop decorations go onto the back layer after all four backdrop layers, so
                // they sit on top of them.
                BackdropDeco.create(numBlocksX, numBlocksY, map, backLayer);

                // draw main tiles
                for (int i = 0; i < map.tiles.length; i++) {
                    for (int j = 0; j < map.tiles[0].length; j++) {
                        int bX = i / 63;
                        int bY = j / 63;
                        // Tiles with solid 0 are skipped; every other tile is painted into the
                        // front layer.
                        if (bX < numBlocksX && bY < numBlocksY && map.tiles[i][j].solid != 0) {
                            int ts = map.tiles[i][j].tileset;
                            int variation = map.tiles[i][j].variation;
                            boolean tilesetChangeIsEdge = false;
                            // Passing false means tileset changes never add edges here, so
                            // calculateTileIndex never reads neighbours directly.
                            int index = calculateTileIndex(i, j, map.tiles[i][j].solid, ts, tilesetChangeIsEdge);
                            List<Pixmap> tileset = tilesets.get(0);
                            // Values past the end fall back to the first tileset or first
                            // variation: tileset 1 with variation 3 uses its only pixmap.
                            if (ts < tilesets.size()) {
                                tileset = tilesets.get(ts);
                            }
                            Pixmap pixmap = tileset.get(0);
                            if (variation < tileset.size()) {
                                pixmap = tileset.get(variation);
                            }
                            drawTile(sb, frontLayer[bX][bY], i % 63, j % 63, index, pixmap);

                            //draw diagonal sub tiles when three corners are filled
                            if (i < map.tiles.length - 1 && j < map.tiles[0].length - 1
                                    && map.isCornerFilled(map.tiles[i][j].solid, 0) && map.isCornerFilled(map.tiles[i + 1][j].solid, 3)
                                    && map.isCornerFilled(map.tiles[i][j + 1].solid, 1) && !map.isCornerFilled(map.tiles[i + 1][j + 1].solid, 2)) {
                                // Row 16 is drawn where this tile, its right neighbour and its
                                // upper neighbour have their corners at the shared point filled
                                // (corners 0, 3 and 1) while the diagonal tile's corner 2 is
                                // empty; the range checks keep all four tiles on the map.
                                index = 16;
                                drawTile(sb, frontLayer[bX][bY], i % 63, j % 63, index, pixmap);
                            }
                            if (i < map.tiles.length - 1 && j > 0 && map.isCornerFilled(map.tiles[i][j].solid, 1) && map.isCornerFilled(map.tiles[i + 1][j].solid, 2)
                                    && map.isCornerFilled(map.tiles[i][j - 1].solid, 0) && !map.isCornerFilled(map.tiles[i + 1][j - 1].solid, 3)) {
                                // Rows 17, 18 and 19 repeat the test for the lower right, lower
                                // left and upper left corner points, each with its own corner
                                // numbers and range checks; several of them can be drawn over the
                                // same tile.
                                index = 17;
                                drawTile(sb, frontLayer[bX][bY], i % 63, j % 63, index, pixmap);
                            }
                            if (i > 0 && j > 0
                                    && map.isCornerFilled(map.tiles[i][j].solid, 2) && map.isCornerFilled(map.tiles[i - 1][j].solid, 1)
                                    && map.isCornerFilled(map.tiles[i][j - 1].solid, 3) && !map.isCornerFilled(map.tiles[i - 1][j - 1].solid, 0)) {
                                index = 18;
                                drawTile(sb, frontLayer[bX][bY], i % 63, j % 63, index, pixmap);
                            }
                            if (i > 0 && j < map.tiles[0].length - 1
                                    && map.isCornerFilled(map.tiles[i][j].solid, 3) && map.isCornerFilled(map.tiles[i - 1][j].solid, 0)
                                    && map.isCornerFilled(map.tiles[i][j + 1].solid, 2) && !map.isCornerFilled(map.tiles[i - 1][j + 1].solid, 1)) {
                                index = 19;
                                drawTile(sb, frontLayer[bX][bY], i % 63, j % 63, index, pixmap);
                            }
                        }
                    }
                }
                // Inside and border decorations are added after all tiles, so they paint over
                // them.
                InsideDecos.create(numBlocksX, numBlocksY, map, frontLayer);
                BorderDecos.create(numBlocksX, numBlocksY, map, frontLayer);

                // make the edges smooth
                final int actualBlockSize = 508;
                // Blends the seams between neighbouring blocks. Each block's painted area is 63
                // tiles of 8 pixels plus a 2-pixel margin on both sides, 504 + 4 = 508. In each
                // block above another, row SIZE_PIXEL - 2 over x 2 to 505 is overwritten with row
                // SIZE_PIXEL - 506 of the block below. In each block to the right of another,
                // column 1 takes column 505 of the block to its left.
                for (int i = 0; i < numBlocksX; i++) {
                    for (int j = 0; j < numBlocksY; j++) {
                        for (int x = 2; x < 506; x++) {
                            if (j > 0) {
                                frontLayer[i][j].drawPixel(x, Block.SIZE_PIXEL - 2, frontLayer[i][j - 1].getPixel(x, Block.SIZE_PIXEL - actualBlockSize + 2));
                                backLayer[i][j].drawPixel(x, Block.SIZE_PIXEL - 2, backLayer[i][j - 1].getPixel(x, Block.SIZE_PIXEL - actualBlockSize + 2));
                            }
                        }
                        for (int y = Block.SIZE_PIXEL - actualBlockSize + 2; y < Block.SIZE_PIXEL - 2; y++) {
                            if (i > 0) {
                                frontLayer[i][j].drawPixel(1, y, frontLayer[i - 1][j].getPixel(505, y));
                                backLayer[i][j].drawPixel(1, y, backLayer[i - 1][j].getPixel(505, y));
                            }
                        }
                    }
                }
            }

            // spawn cloud particles
            for (int i = 1; i < map.tiles.length - 1; i++) {
                // Only interior tiles are visited, so all four neighbours exist without range
                // checks.
                for (int j = 1; j < map.tiles[0].length - 1; j++) {
                    Tile t = map.tiles[i][j];
                    Tile upper = map.tiles[i][j + 1];
                    Tile lower = map.tiles[i][j - 1];
                    Tile right = map.tiles[i + 1][j];
                    Tile left = map.tiles[i - 1][j];
                    // && binds tighter than ||, so a tile with any tileset other than 2 is
                    // ignored, which already covers the tileset 0 clause; only tileset 2 tiles
                    // reach the else branch.
                    if (t.tileset == 0 && (t.variation == 0 || t.variation == 2) || t.tileset != 2) {
//							ignore
                    } else {
                        // A full tile gets one particle on its first open side, in the order up,
                        // down, right, left, placed at the middle of that side: unrotated for up,
                        // rotated by PI, -HALF_PI or HALF_PI for the others. A full tile with no
                        // open side gets none.
                        if (t.solid == 1 && upper.solid == 0) {
                            SL.get(ParticleManager.class).add("cloud1", i + 0.5f, j + 1, true);
                        } else if (t.solid == 1 && lower.solid == 0) {
                            ParticleEffect pe = SL.get(ParticleManager.class).add("cloud1", i + 0.5f, j, true);
                            ParticleUtils.rotate(pe, MathUtils.PI);
                        } else if (t.solid == 1 && right.solid == 0) {
                            ParticleEffect pe = SL.get(ParticleManager.class).add("cloud1", i + 1, j + 0.5f, true);
                            ParticleUtils.rotate(pe, -MathUtils.HALF_PI);
                        } else if (t.solid == 1 && left.solid == 0) {
                            ParticleEffect pe = SL.get(ParticleManager.class).add("cloud1", i, j + 0.5f, true);
                            ParticleUtils.rotate(pe, MathUtils.HALF_PI);
                        } else if (t.solid == 2) {
                            ParticleEffect pe = SL.get(ParticleManager.class).add("cloud1", i + 0.5f, j + 0.5f, true);
                            ParticleUtils.rotate(pe, -0.7853982f);
                        } else if (t.solid == 3) {
                            ParticleEffect pe = SL.get(ParticleManager.class).add("cloud1", i + 0.5f, j + 0.5f, true);
                            ParticleUtils.rotate(pe, -2.3561945f);
                        } else if (t.solid == 4) {
                            ParticleEffect pe = SL.get(ParticleManager.class).add("cloud1", i + 0.5f, j + 0.5f, true);
                            ParticleUtils.rotate(pe, -3.926991f);
                        } else if (t.solid == 5) {
                            ParticleEffect pe = SL.get(ParticleManager.class).add("cloud1", i + 0.5f, j + 0.5f, true);
                            ParticleUtils.rotate(pe, -5.4977875f);
                        } else {
                            /*ignore*/
                        }
                    }
                }
            }
            return true;
        } else {
            // it is already loaded!!
        }
        // Also reached on a repeat call while still loaded.
        return false;
    }

    /**
     * Must follow load, which sets sc and the layers. In recreate mode a block is saved when no
     * file exists for it yet, or always when DSM asks to overwrite. Then each block's front layer,
     * and after those each back layer, is wrapped in its own beginCache and endCache pair, and the
     * returned ID is what draw later replays.
     */
    public void finish() {
        assert (isLoaded);
        int numBlocksX = (int) Math.ceil((float) map.tiles.length / 63);
        int numBlocksY = (int) Math.ceil((float) map.tiles[0].length / 63);

        if (DSM.isSaveAndRecreateBlocks()) {
            for (int i = 0; i < numBlocksX; i++) {
                for (int j = 0; j < numBlocksY; j++) {
                    if (!frontLayer[i][j].existsAsFile() || DSM.isOverwriteBlocks()) {
                        frontLayer[i][j].save_();
                    }
                    if (!backLayer[i][j].existsAsFile() || DSM.isOverwriteBlocks()) {
                        backLayer[i][j].save_();
                    }
                }
            }
        }
        // create the cacheIDs
        for (int i = 0; i < numBlocksX; i++) {
            for (int j = 0; j < numBlocksY; j++) {
                // beginCache must come before the block's finish and endCache after it; everything
                // added in between becomes part of this one cache ID.
                sc.beginCache();
                frontLayer[i][j].finish(sc, i, j);
                frontCacheIDs[i][j] = sc.endCache();
            }
        }
        for (int i = 0; i < numBlocksX; i++) {
            for (int j = 0; j < numBlocksY; j++) {
                sc.beginCache();
                backLayer[i][j].finish(sc, i, j);
                backCacheIDs[i][j] = sc.endCache();
            }
        }
    }


    /**
     * Disposes every block of both layers, clears the sprite cache and lets load run again; the
     * stored cache IDs are only rebuilt by the next finish. A call while already unloaded does
     * nothing.
     */
    public void unload() {
        if (isLoaded) {
            isLoaded = false;
            // frontLayer and backLayer share dimensions, so one loop covers both.
            for (int i = 0; i < frontLayer.length; i++) {
                for (int j = 0; j < frontLayer[0].length; j++) {
                    frontLayer[i][j].dispose();
                    backLayer[i][j].dispose();
                }
            }
            sc.clear();
        } else {
            //already unloaded
        }
    }

    /**
     *
     * @param block block to draw on
     * @param x [0-62] relative position!
     * @param y [0-62] relative position!
     */
    private void drawTile(SpriteBatch sb, Block block, int x, int y, int index, Pixmap tileset) {
        // Each tile image is a 12 by 12 pixel cell, an 8-pixel tile with a 2-pixel margin on every
        // side, so it starts 2 pixels before the tile's slot. Pixmap rows grow downward while tile
        // y grows upward, so y is flipped against Block.SIZE_PIXEL: tile (3, 0) lands at px 22 and
        // py SIZE_PIXEL - 10.
        int px = x * 1 * 8 - 2;
        int py = Block.SIZE_PIXEL - y * 1 * 8 - 12 + 2;
        int srcX = 6;
        // Tileset rows are stacked 12 pixels apart after a 6-pixel offset, and column 6 is always
        // used; for example, row index 9 is read from y 114.
        int srcY = index * 12 + 6;
        block.drawTo(tileset, px, py, srcX, srcY, 12, 12);
    }
}
