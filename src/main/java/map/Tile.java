/*
 * Plain data for one map cell: solidity, stone, tileset, four backdrop layers, backdrop tileset,
 * variation and fixed grid coordinates. setFrom copies everything except the coordinates.
 */
package map;

public class Tile {

    public int variation = 0;
    public int solid = 0;
    public int stone = 0;
    public int tileset = 0;
    public int backdrop1 = 0;
    public int backdrop2 = 0;
    public int backdrop3 = 0;
    public int backdrop4 = 0;
    public int backdropTileset = 0;
    public final int x;
    public final int y;

    public Tile(int x, int y, int solid, int stone, int tileset, int backdrop1, int backdrop2, int backdrop3, int backdrop4, int backdropTileset, int variation) {
        this.solid = solid;
        this.stone = stone;
        this.tileset = tileset;
        this.backdrop1 = backdrop1;
        this.backdrop2 = backdrop2;
        this.backdrop3 = backdrop3;
        this.backdrop4 = backdrop4;
        this.backdropTileset = backdropTileset;
        this.variation = variation;
        this.x = x;
        this.y = y;
    }

    public void setFrom(Tile tile) {
        this.solid = tile.solid;
        this.stone = tile.stone;
        this.tileset = tile.tileset;
        this.backdrop1 = tile.backdrop1;
        this.backdrop2 = tile.backdrop2;
        this.backdrop3 = tile.backdrop3;
        this.backdrop4 = tile.backdrop4;
        this.backdropTileset = tile.backdropTileset;
        this.variation = tile.variation;
    }

    /**
     * Returns the number of the highest non-zero backdrop layer; for backdrop1=5 and backdrop3=2
     * it returns 3.
     */
    public int getMaxBackdrop() {
        return (backdrop4 != 0 ? 4 : (backdrop3 != 0 ? 3 : (backdrop2 != 0 ? 2 : (backdrop1 != 0 ? 1 : 0))));
    }

    /**
     * Returns the value stored in that highest non-zero layer; for the same tile it returns 2.
     */
    public int getBackdropIndex() {
        return (backdrop4 != 0 ? backdrop4 : (backdrop3 != 0 ? backdrop3 : (backdrop2 != 0 ? backdrop2 : (backdrop1 != 0 ? backdrop1 : 0))));
    }

    /**
     * Zero takes the other index, equal indices stay as they are, and two different non-zero
     * indices give 1; so (0,4)→4, (3,3)→3 and (3,4)→1.
     */
    public static int combineTileIndices(int index1, int index2) {
        if (index1 == 0)
            index1 = index2;
        else if (index2 != 0 && index1 != index2)
            index1 = 1;
        return index1;
    }

    /**
     * Folds from 0, so an empty array gives 0; {0,2,2} gives 2 and {2,0,5} gives 1.
     */
    public static int combineTileIndices(int[] indices) {
        int ret = 0;
        for (int i = 0; i < indices.length; i++)
            ret = combineTileIndices(ret, indices[i]);
        return ret;
    }

}
