/*
 * Places decoration images such as rocks and stones inside solid areas of the map, drawing them
 * onto front-layer blocks. It builds a weighted image list for each tileset plus a matching weight
 * array, then counts solid tiles to decide how many decorations to place. It then tries random
 * positions, and accepts one only if every tile under the image's footprint is fully solid and,
 * except on maps whose top-left tile uses tileset 3, not already occupied. An accepted spot marks
 * its tiles occupied so later decorations cannot overlap it.
 */
package map;

import com.badlogic.gdx.graphics.Pixmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import utils.FileUtils;
import utils.MathUtils;

public class InsideDecos {

    private static class InsideDeco {

        public final Pixmap p;
        public final float w;
        public final float h;
        public final float relativeProbability;

        public InsideDeco(String name, float relativeProbability) {
            this.p = new Pixmap(FileUtils.internal("deco/" + name + ".png"));
            this.w = p.getWidth() / 8.0f;
            this.h = p.getHeight() / 8.0f;
            this.relativeProbability = relativeProbability;
        }

    }

    static void create(final int numBlocksX, final int numBlocksY, final Map map, final Block[][] frontLayer) {
        // Tilesets 2 and 3 have no inside decorations.
        final java.util.Map<Integer, java.util.List<InsideDeco>> insideDecos = new HashMap<Integer, java.util.List<InsideDeco>>();
        //@formatter:off
        insideDecos.put(0, Arrays.asList(
        new InsideDeco("green/rock01", 6),
        new InsideDeco("green/rock02", 6),
        new InsideDeco("green/rock03", 6),
        new InsideDeco("green/stone01", 2),
        new InsideDeco("green/stone02", 2),
        new InsideDeco("green/stone03", 2)
        ));
        insideDecos.put(1, Arrays.asList(
                new InsideDeco("violet/inside01", 3),
                new InsideDeco("violet/inside02", 1),
                new InsideDeco("violet/inside03", 3),
                new InsideDeco("violet/inside04", 3)
        ));
        insideDecos.put(2, new ArrayList<InsideDeco>());
        insideDecos.put(3, new ArrayList<InsideDeco>());
        //@formatter:on
        final java.util.Map<Integer, Float[]> insideDecoProbs = new HashMap<Integer, Float[]>();
        // Weights are copied in list order, so index k in the array matches image k; for green,
        // weights 6,6,6,2,2,2 make each rock three times as likely as each stone.
        for (java.util.Map.Entry<Integer, List<InsideDeco>> e : insideDecos.entrySet()) {
            int index = e.getKey();
            int num = e.getValue().size();
            Float[] prob = new Float[num];
            int i = 0;
            for (InsideDeco id : e.getValue()) {
                prob[i] = id.relativeProbability;
                i++;
            }
            insideDecoProbs.put(index, prob);
        }
        boolean[][] occupied = new boolean[map.tiles.length][map.tiles[0].length];
        // A fully solid tile (solid==1) counts 1 and any other non-zero value counts 0.5; 400
        // fully solid tiles give numDeco = 20, doubled to 40 when the top-left tile uses tileset
        // 0.
        float numTiles = 0;
        for (int i = 0; i < map.tiles.length; i++)
            for (int j = 0; j < map.tiles[i].length; j++)
                if (map.tiles[i][j].solid == 1)
                    numTiles += 1;
                else if (map.tiles[i][j].solid != 0)
                    numTiles += 0.5f;
        int numDeco = (int) (numTiles / 20);
        if (map.tiles[0][0].tileset == 0)
            numDeco *= 2;
        int attempts = map.tiles.length * map.tiles[0].length;
        while (numDeco > 0 && attempts-- > 0) {
            float x = MathUtils.randomInteger(map.getWidth() - 1);
            float y = MathUtils.randomInteger(map.getHeight() - 1);
            int tileset = map.tiles[(int) x][(int) y].tileset;
            // A draw on a tileset with no images still uses up one of the planned decorations.
            if (insideDecos.get(tileset).isEmpty()) {
                numDeco--;
                continue;
            }
            InsideDeco d = MathUtils.randomElement(insideDecos.get(tileset), insideDecoProbs.get(tileset));
            // A 16-px-high image (h=2) at y=10 gives by=round(9)=9 and ty=ceil(11)=11; ty uses
            // plain rounding only when the top-left tile uses tileset 3.
            int lx = Math.round(x - d.w / 2);
            int rx = Math.round(d.w / 2 + x);
            int by = Math.round(y - d.h / 2);
            int ty = (map.tiles[0][0].tileset != 3 ? (int)Math.ceil(d.h / 2 + y) : Math.round(d.h / 2 + y));
            // Failed placements do not reduce numDeco, so the loop keeps retrying random spots
            // until the attempt budget (one per tile) runs out.
            if (lx < 0 || rx >= map.tiles.length || by < 0 || ty >= map.tiles[0].length)
                continue;
            boolean okToPlace = true;
            for (int ix = lx; ix <= rx; ix++)
                for (int iy = by; iy <= ty; iy++)
                    if (map.tiles[ix][iy].solid != 1 || occupied[ix][iy] && map.tiles[0][0].tileset != 3) {
                        okToPlace = false;
                        break;
                    }
            if (okToPlace) {
                int bX, bY;
                bX = (int) Math.max(0, Math.floor((x - 0) / 63.0f));
                bY = (int) Math.max(0, Math.floor((y - 0) / 63.0f));
                // A spot outside the block grid draws nothing, yet still marks its tiles occupied
                // and uses up one decoration.
                if (bX < numBlocksX && bY < numBlocksY) {
                    while (x >= 63)
                        x -= 63;
                    while (y >= 63)
                        y -= 63;
                    // Same tile-to-pixel mapping as the backdrop decals, but with ±4 px of jitter.
                    float px = 8.0f * x + 4.0f;
                    float py = Block.SIZE_PIXEL - 8.0f * y - 4.0f;
                    px += MathUtils.randomFloat(-4.0f, 4.0f);
                    py += MathUtils.randomFloat(-4.0f, 4.0f);
                    frontLayer[bX][bY].drawTo(d.p, (int) px - d.p.getWidth() / 2, (int) py - d.p.getHeight() / 2);
                }
                for (int ix = lx; ix <= rx; ix++)
                    for (int iy = by; iy <= ty; iy++)
                        occupied[ix][iy] = true;
                numDeco--;
            }
        }
    }

}
