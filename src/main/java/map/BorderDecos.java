/*
 * Scatters decorative decals along the borders between solid and open tiles of a map and paints
 * them into the map's front-layer block pixmaps. create first loads the shared decal sheet. It
 * then walks every tile and records a BorderDecoLine for each qualifying edge or sloped corner,
 * tagged with direction, tileset and variation. Next it asks get() for weighted decal Sets keyed
 * by those three values and draws a random number of chosen decals along each line into the blocks
 * the line may reach. Finally it disposes the decal pixmaps and the sheet, so the sheet exists
 * only for the duration of create.
 */
package map;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import utils.Direction8;
import utils.FileUtils;
import utils.MathUtils;
import utils.PixmapUtils;

public class BorderDecos {
	/**
	 * Decal sheet that the region-based BorderDecal constructors cut sub-images from. It is loaded
	 * at the start of create and disposed at its end, so get() and those constructors can only run
	 * in between.
	 */
	private static Pixmap borderDecals;

	/**
	 * Builds all border lines first and draws afterwards, which keeps the tile scan independent of
	 * the decal tables. frontLayer is indexed [bx][by] for block indices clamped to
	 * getBlockWidth()-1 and getBlockHeight()-1, so it must cover at least that many blocks in each
	 * axis. If map.tiles is empty, no lines are produced and only loading and disposal happen.
	 */
	static void create(int numBlocksX, int numBlocksY, Map map, Block[][] frontLayer) {
		borderDecals = new Pixmap(FileUtils.internal("deco/borderDecals.png"));

		// identify places for border decorations
		List<BorderDecoLine> lines = new LinkedList<BorderDecoLine>();

		// Declared outside the loops because i is reused later as the per-decal counter; each loop
		// resets it.
		int i, j;

		// i is the x column and j the y row, with j+1 meaning up. Tile (i, j) is centred on
		// integer coordinates, so its edges lie at plus or minus 0.5 in tile units.
		for (i = 0; i < map.tiles.length; i++)
			for (j = 0; j < map.tiles[i].length; j++) {
				// Only a centre value of 1 can produce straight edges, and only the values 2 to 5
				// produce diagonal corner lines. Any other centre value adds nothing.
				int center = map.tiles[i][j].solid;
				int up, down, left, right;
				// A neighbour outside the map gets 9999, which matches none of the values tested
				// below. For example, a tile in the top row (j = length-1) never gets an Up line.
				if (j + 1 < map.tiles[i].length)
					up = map.tiles[i][j + 1].solid;
				else
					up = 9999;
				// Same sentinel for the row below, so tiles in row 0 never get a Down line.
				if (j - 1 >= 0)
					down = map.tiles[i][j - 1].solid;
				else
					down = 9999;
				// Same sentinel for column 0, which therefore never gets a Left line.
				if (i - 1 >= 0)
					left = map.tiles[i - 1][j].solid;
				else
					left = 9999;
				// Same sentinel for the last column, which never gets a Right line.
				if (i + 1 < map.tiles.length)
					right = map.tiles[i + 1][j].solid;
				else
					right = 9999;

				// up
				if (center == 1)
					if (up == 0 || up == 3 || up == 4)
						lines.add(new BorderDecoLine(i - 0.5f, j + 0.5f, i + 0.5f, j + 0.5f, map.tiles[i][j].tileset,
								map.tiles[i][j].variation, Direction8.Up, map.getBlockWidth(), map.getBlockHeight()));
				// down
				if (center == 1)
					if (down == 0 || down == 2 || down == 5)
						lines.add(new BorderDecoLine(i - 0.5f, j - 0.5f, i + 0.5f, j - 0.5f, map.tiles[i][j].tileset,
								map.tiles[i][j].variation, Direction8.Down, map.getBlockWidth(), map.getBlockHeight()));

				// right
				if (center == 1)
					if (right == 0 || right == 4 || right == 5)
						lines.add(new BorderDecoLine(i + 0.5f, j + 0.5f, i + 0.5f, j - 0.5f, map.tiles[i][j].tileset,
								map.tiles[i][j].variation, Direction8.Right, map.getBlockWidth(), map.getBlockHeight()));
				// left
				if (center == 1)
					if (left == 0 || left == 2 || left == 3)
						lines.add(new BorderDecoLine(i - 0.5f, j + 0.5f, i - 0.5f, j - 0.5f, map.tiles[i][j].tileset,
								map.tiles[i][j].variation, Direction8.Left, map.getBlockWidth(), map.getBlockHeight()));

				// corner upLeft
				if (center == 5)
					lines.add(new BorderDecoLine(i - 0.5f, j - 0.5f, i + 0.5f, j + 0.5f, map.tiles[i][j].tileset,
							map.tiles[i][j].variation, Direction8.UpLeft, map.getBlockWidth(), map.getBlockHeight()));

				// corner downRight
				if (center == 3)
					lines.add(new BorderDecoLine(i - 0.5f, j - 0.5f, i + 0.5f, j + 0.5f, map.tiles[i][j].tileset,
							map.tiles[i][j].variation, Direction8.DownRight, map.getBlockWidth(), map.getBlockHeight()));

				// corner upRight
				if (center == 2)
					lines.add(new BorderDecoLine(i - 0.5f, j + 0.5f, i + 0.5f, j - 0.5f, map.tiles[i][j].tileset,
							map.tiles[i][j].variation, Direction8.UpRight, map.getBlockWidth(), map.getBlockHeight()));

				// corner downLeft
				if (center == 4)
					lines.add(new BorderDecoLine(i - 0.5f, j + 0.5f, i + 0.5f, j - 0.5f, map.tiles[i][j].tileset,
							map.tiles[i][j].variation, Direction8.DownLeft, map.getBlockWidth(), map.getBlockHeight()));
			}

		// draw decorations
		java.util.Map<Direction8, java.util.Map<Integer, java.util.Map<Integer, Set>>> decos = get();

		// The three chained get calls need a map for every direction and the tile's tileset. get()
		// registers tilesets 0 to 3 in all eight directions. A variation with no Set returns null
		// and is skipped below. java.util.Map is written out in full because a Map class in this
		// package shadows the short name.
		for (BorderDecoLine bdl : lines) {
			// Examples of a null result are tileset 1 with a variation other than 0, and any
			// tileset 2 lookup, since those inner maps are left empty.
			Set set = decos.get(bdl.dir).get(bdl.tileset).get(bdl.variation);
			if (set == null || set.availableDecos.isEmpty())
				continue;

			// Each line draws its own count from the Set's range. Green variation 4 gives 1 to 2
			// decals, violet gives exactly 1, and cave gives 4 to 7.
			int num = MathUtils.randomInteger(set.min, set.max);
			for (i = 0; i < num; i++) { // for each deco
				// Weighted pick. The weights in relativeProbs are in the same order as
				// availableDecos, so index k's weight belongs to decal k.
				BorderDecal d = MathUtils.randomElement(set.availableDecos, set.relativeProbs);

				// position on deco line
				float possibleRange = Math.max(0, (1 - d.w / 2));
				// ratio is the weight given to the line's from point, randomised around the
				// midpoint. Wider decals get less room, so they stay on the line. An 8-pixel decal
				// has w = 1, so possibleRange = 0.5 and ratio falls in 0.25 to 0.75. A decal 16
				// pixels or wider has possibleRange = 0, so ratio is exactly 0.5.
				float ratio = 0.5f + MathUtils.randomFloat(-possibleRange / 2, possibleRange / 2);

				// The decal's tint is copied before mul, because libGDX Color.mul changes the
				// receiver in place. Without the copy, the shared decal tint would drift, and so
				// would Color.WHITE, which many decals hold by reference. For example, a 0.1 decal
				// darken (0.9) under a 0.05 Set darken (0.95) gives 0.855 per channel.
				Color tint = new Color(d.tint);
				tint.mul(set.tint);

				// put decal on screen
				for (int bx = bdl.bX1; bx <= bdl.bX2; bx++)
					for (int by = bdl.bY1; by <= bdl.bY2; by++) {
						// Tile units become pixels at 8 per unit, shifted by half the decal width
						// and the decal's own offset, then moved into block bx's local space.
						// Trace for a line from x 2.5 to 3.5 with ratio 0.5, w 1, xOffset 3 and bx
						// 0: (3.0 + 0.5) * 8 - 3 = 25.
						float px = (bdl.from.x * ratio + bdl.to.x * (1 - ratio) + d.w / 2) * 8f - d.xOffset
								- (Block.SIZE_PIXEL - 8) * bx;
						// The y axis is flipped because tile y grows upward while pixmap rows grow
						// downward. Tile y 4.5 with yOffset 0 in block 0 gives SIZE_PIXEL - 36.
						// Each further block by adds SIZE_PIXEL - 8.
						float py = Block.SIZE_PIXEL
								- (bdl.from.y * ratio + bdl.to.y * (1 - ratio)) * 8f
								- d.yOffset
								+ (Block.SIZE_PIXEL - 8) * by;

						// The same decal is drawn into every block in the line's range, so a decal
						// near a block edge appears on both sides. The int casts truncate toward
						// zero.
						frontLayer[bx][by].drawTo(d.p, (int) px + 2, (int) py - 6, tint, d.flipX, d.flipY);
					}
			}
		}

		// Decal pixmaps are shared between Sets, so each one is collected once and disposed
		// after all drawing is done.
		java.util.Set<Pixmap> decalPixmaps = new HashSet<Pixmap>();
		// Walks every Set of every direction and tileset. The set collection ensures each distinct
		// Pixmap object is disposed once, even when one BorderDecal array is shared by several
		// Sets.
		for (java.util.Map<Integer, java.util.Map<Integer, Set>> byTileset : decos.values())
			for (java.util.Map<Integer, Set> byVariation : byTileset.values())
				for (Set s : byVariation.values())
					for (BorderDecal d : s.availableDecos)
						decalPixmaps.add(d.p);
		for (Pixmap p : decalPixmaps)
			p.dispose();

		// Disposed last, after all cutting and drawing is done. Until create reloads it, the
		// region constructors cannot be used.
		borderDecals.dispose();
	}

	/** key: Direction8.<br>
	 * value key1: tileset<br>
	 * value key2: variation
	 */
	private static java.util.Map<Direction8, java.util.Map<Integer, java.util.Map<Integer, Set>>> get() {
		// Each call builds every BorderDecal anew, so each call loads new Pixmaps that the caller
		// must dispose, as create does. An outer entry exists for all eight directions, and every
		// tileset key is put before its get(...).put(...) calls, which would otherwise receive
		// null.
		java.util.Map<Direction8, java.util.Map<Integer, java.util.Map<Integer, Set>>> decos = new HashMap<Direction8, java.util.Map<Integer, java.util.Map<Integer, Set>>>();

		decos.put(Direction8.Up, new HashMap<Integer, java.util.Map<Integer, Set>>());
		decos.put(Direction8.UpRight, new HashMap<Integer, java.util.Map<Integer, Set>>());
		decos.put(Direction8.Right, new HashMap<Integer, java.util.Map<Integer, Set>>());
		decos.put(Direction8.DownRight, new HashMap<Integer, java.util.Map<Integer, Set>>());
		decos.put(Direction8.Down, new HashMap<Integer, java.util.Map<Integer, Set>>());
		decos.put(Direction8.DownLeft, new HashMap<Integer, java.util.Map<Integer, Set>>());
		decos.put(Direction8.Left, new HashMap<Integer, java.util.Map<Integer, Set>>());
		decos.put(Direction8.UpLeft, new HashMap<Integer, java.util.Map<Integer, Set>>());

		// ... green earth
		BorderDecal[] greenUnderwater = { new BorderDecal("green/floor05", 3, -1, .3f),
				new BorderDecal("green/floor06", 3, -1, 1), new BorderDecal("green/floor07", 3, -1, 1),

				new BorderDecal("green/floor05", 2, -1, .3f), new BorderDecal("green/floor06", 2, -1, 1),
				new BorderDecal("green/floor07", 2, -1, 1),

				new BorderDecal("green/floor05", 3, 0, .3f), new BorderDecal("green/floor06", 3, 0, 1),
				new BorderDecal("green/floor07", 3, 0, 1),

				new BorderDecal("green/floor05", 2, 0, .3f), new BorderDecal("green/floor06", 2, 0, 1),
				new BorderDecal("green/floor07", 2, 0, 1) };

		// Weights are relative within a Set. Here the total is 10+10+2+2+1+1+1 = 27, so floor01 is
		// picked about 10/27, or 37%, of the time.
		BorderDecal[] greenUp = { new BorderDecal("green/floor01", 0, 0, 10), new BorderDecal("green/floor02", 0, 0, 10),
				new BorderDecal("green/floor03", 0, 1, 2), new BorderDecal("green/floor04", 0, 1, 2),
				new BorderDecal("green/floor05", 0, -2, 1), new BorderDecal("green/floor06", 0, -2, 1),
				new BorderDecal("green/floor07", 0, -2, 1) };
		// The inner variation map must exist before the chained put on the next line.
		decos.get(Direction8.Up).put(0, new HashMap<Integer, Set>());
		// Variation 0 uses white, so the decals keep their own tint unchanged.
		decos.get(Direction8.Up).get(0).put(0, new Set(2, 3, greenUp));
		// 2/3: min/max
		decos.get(Direction8.Up).get(0).put(1, new Set(2, 3, new BorderDecal[] {
				new BorderDecal("green/rock01", -1, -1, 1),
						new BorderDecal("green/rock01", -1, 0, 1),
				new BorderDecal("green/rock02", -1, -1, 1),
						new BorderDecal("green/rock02", -1, 0, 1),
				new BorderDecal("green/rock03", -1, -2, 1),
						new BorderDecal("green/rock03", -1, -1, 1),
						new BorderDecal("green/rock03", -1, 0, 1),
				new BorderDecal("green/floor06", 0, -1, 1),
						new BorderDecal("green/floor07", 0, -1, 1),
				new BorderDecal("green/floor06", 0, 0, 1),
						new BorderDecal("green/floor07", 0, 0, 1) }));
		// Variations 2 and 3 reuse the same greenUp decals and Pixmaps, darkened to 0.85 and 0.7
		// per channel.
		decos.get(Direction8.Up).get(0).put(2, new Set(2, 3, greenUp, .15f));
		decos.get(Direction8.Up).get(0).put(3, new Set(2, 3, greenUp, .3f));
		// Variation 4 places fewer decals (1 to 2) from the shared greenUnderwater array, darkened
		// to 0.7.
		decos.get(Direction8.Up).get(0).put(4, new Set(1, 2, greenUnderwater, .3f));

		// Same scheme as greenUp for the rising-diagonal UpLeft line. The two heavy-weighted
		// decals make up 20 of the total weight of 26.
		BorderDecal[] greenUpLeft = {
				new BorderDecal("green/leftSlope01", 0, -1, 10), new BorderDecal("green/leftSlope02", 0, -1, 10),
				new BorderDecal("green/leftSlope03", 0, 1, 2), new BorderDecal("green/leftSlope04", 0, 1, 2),
				new BorderDecal("green/floor06", 0, -2, 1),
						new BorderDecal("green/floor07", 0, -2, 1) };
		// Mirrors the Up variations 0 to 4 with the slope decals.
		decos.get(Direction8.UpLeft).put(0, new HashMap<Integer, Set>());
		decos.get(Direction8.UpLeft).get(0).put(0, new Set(2, 3, greenUpLeft));
		decos.get(Direction8.UpLeft).get(0).put(1, new Set(2, 3, new BorderDecal[] {
				new BorderDecal("green/rock01", -1, -1, 1),
						new BorderDecal("green/rock01", -1, 0, 1),
				new BorderDecal("green/rock02", -1, -1, 1),
						new BorderDecal("green/rock02", -1, 0, 1),
				new BorderDecal("green/rock03", -1, -2, 1),
						new BorderDecal("green/rock03", -1, -1, 1),
						new BorderDecal("green/rock03", -1, 0, 1),
				new BorderDecal("green/floor06", 0, -1, 1),
						new BorderDecal("green/floor07", 0, -1, 1),
				new BorderDecal("green/floor06", 0, 0, 1),
						new BorderDecal("green/floor07", 0, 0, 1) }));
		decos.get(Direction8.UpLeft).get(0).put(2, new Set(2, 3, greenUpLeft, .15f));
		decos.get(Direction8.UpLeft).get(0).put(3, new Set(2, 3, greenUpLeft, .3f));
		decos.get(Direction8.UpLeft).get(0).put(4, new Set(1, 2, greenUnderwater, .3f));

		// Decals for the falling-diagonal UpRight line. The total weight is again 26.
		BorderDecal[] greenUpRight = {
				new BorderDecal("green/rightSlope01", 0, -1, 10), new BorderDecal("green/rightSlope02", 0, -1, 10),
				new BorderDecal("green/rightSlope03", 0, 1, 2), new BorderDecal("green/rightSlope04", 0, 1, 2),
				new BorderDecal("green/floor06", 0, -2, 1),
						new BorderDecal("green/floor07", 0, -2, 1) };
		decos.get(Direction8.UpRight).put(0, new HashMap<Integer, Set>());
		decos.get(Direction8.UpRight).get(0).put(0, new Set(2, 3, greenUpRight));
		// Unlike the Up and UpLeft rock sets, these rocks use xOffset 2 instead of -1, so they
		// shift left by 3 pixels relative to those sets.
		decos.get(Direction8.UpRight).get(0).put(1, new Set(2, 3, new BorderDecal[] {
				new BorderDecal("green/rock01", 2, -1, 1),
						new BorderDecal("green/rock01", 2, 0, 1),
				new BorderDecal("green/rock02", 2, -1, 1),
						new BorderDecal("green/rock02", 2, 0, 1),
				new BorderDecal("green/rock03", 2, -2, 1),
						new BorderDecal("green/rock03", 2, -1, 1),
						new BorderDecal("green/rock03", 2, 0, 1),
				new BorderDecal("green/floor06", 0, -2, 1),
						new BorderDecal("green/floor07", 0, -2, 1),
				new BorderDecal("green/floor06", 1, -2, 1),
						new BorderDecal("green/floor07", 1, -2, 1) }));
		decos.get(Direction8.UpRight).get(0).put(2, new Set(2, 3, greenUpRight, .15f));
		decos.get(Direction8.UpRight).get(0).put(3, new Set(2, 3, greenUpRight, .3f));
		decos.get(Direction8.UpRight).get(0).put(4, new Set(1, 2, greenUnderwater, .3f));

		// Each decal is already darkened to 0.9, so variation 2's extra 0.05 gives 0.855 and
		// variation 3's extra 0.1 gives 0.81.
		BorderDecal[] rightGreen = { new BorderDecal("green/rock01", 3, -2, 1, .1f),
				new BorderDecal("green/rock01", 4, -2, 1, .1f), new BorderDecal("green/rock02", 3, -2, 1, .1f),
				new BorderDecal("green/rock02", 4, -2, 1, .1f), new BorderDecal("green/rock03", 2, -2, 1, .1f),
				new BorderDecal("green/rock03", 3, -2, 1, .1f), new BorderDecal("green/rock03", 4, -2, 1, .1f), };
		// Variation 1 uses plain rightGreen, just like variation 0, instead of a separate rock
		// list.
		decos.get(Direction8.Right).put(0, new HashMap<Integer, Set>());
		decos.get(Direction8.Right).get(0).put(0, new Set(2, 3, rightGreen));
		decos.get(Direction8.Right).get(0).put(1, new Set(2, 3, rightGreen));
		decos.get(Direction8.Right).get(0).put(2, new Set(2, 3, rightGreen, .05f));
		decos.get(Direction8.Right).get(0).put(3, new Set(2, 3, rightGreen, .1f));
		decos.get(Direction8.Right).get(0).put(4, new Set(1, 2, greenUnderwater, .3f));

		// Left-edge counterparts of rightGreen, with smaller x offsets. Each decal is darkened to
		// 0.9.
		BorderDecal[] leftGreen = { new BorderDecal("green/rock01", 0, -2, 1, .1f),
				new BorderDecal("green/rock01", 1, -2, 1, .1f), new BorderDecal("green/rock02", 0, -2, 1, .1f),
				new BorderDecal("green/rock02", 1, -2, 1, .1f), new BorderDecal("green/rock03", -1, -2, 1, .1f),
				new BorderDecal("green/rock03", 0, -2, 1, .1f), new BorderDecal("green/rock03", 1, -2, 1, .1f), };
		decos.get(Direction8.Left).put(0, new HashMap<Integer, Set>());
		decos.get(Direction8.Left).get(0).put(0, new Set(2, 3, leftGreen));
		decos.get(Direction8.Left).get(0).put(1, new Set(2, 3, leftGreen));
		decos.get(Direction8.Left).get(0).put(2, new Set(2, 3, leftGreen, .05f));
		decos.get(Direction8.Left).get(0).put(3, new Set(2, 3, leftGreen, .1f));
		decos.get(Direction8.Left).get(0).put(4, new Set(1, 2, greenUnderwater, .3f));

		// Decals for the underside of solid tiles, darkened to 0.7 before any Set tint is applied.
		BorderDecal[] downGreen = { new BorderDecal("green/rock01", -1, 1, 1, .3f),
				new BorderDecal("green/rock01", 0, 1, 1, .3f), new BorderDecal("green/rock02", -1, 1, 1, .3f),
				new BorderDecal("green/rock02", 0, 1, 1, .3f), new BorderDecal("green/rock03", -2, 1, 1, .3f),
				new BorderDecal("green/rock03", -1, 1, 1, .3f), new BorderDecal("green/rock03", 0, 1, 1, .3f),
				new BorderDecal("green/rock03", 0, 0, 1, .3f) };
		decos.get(Direction8.Down).put(0, new HashMap<Integer, Set>());
		decos.get(Direction8.Down).get(0).put(0, new Set(2, 3, downGreen));
		decos.get(Direction8.Down).get(0).put(1, new Set(2, 3, downGreen));
		decos.get(Direction8.Down).get(0).put(2, new Set(2, 3, downGreen, .05f));
		decos.get(Direction8.Down).get(0).put(3, new Set(2, 3, downGreen, .1f));
		decos.get(Direction8.Down).get(0).put(4, new Set(1, 2, greenUnderwater, .3f));

		// Decals darkened to 0.85, shared by DownRight variations 0 to 3.
		BorderDecal[] downRightGreen = { new BorderDecal("green/rock01", 3, -1, 1, .15f),
				new BorderDecal("green/rock01", 4, -1, 1, .15f), new BorderDecal("green/rock02", 3, -1, 1, .15f),
				new BorderDecal("green/rock02", 4, -1, 1, .15f), new BorderDecal("green/rock03", 2, -1, 1, .15f),
				new BorderDecal("green/rock03", 3, -1, 1, .15f), new BorderDecal("green/rock03", 4, -1, 1, .15f) };
		decos.get(Direction8.DownRight).put(0, new HashMap<Integer, Set>());
		decos.get(Direction8.DownRight).get(0).put(0, new Set(2, 3, downRightGreen));
		decos.get(Direction8.DownRight).get(0).put(1, new Set(2, 3, downRightGreen));
		decos.get(Direction8.DownRight).get(0).put(2, new Set(2, 3, downRightGreen, .05f));
		decos.get(Direction8.DownRight).get(0).put(3, new Set(2, 3, downRightGreen, .1f));
		decos.get(Direction8.DownRight).get(0).put(4, new Set(1, 2, greenUnderwater, .3f));

		// Same layout as downRightGreen, with smaller x offsets, for DownLeft lines.
		BorderDecal[] downLeftGreen = { new BorderDecal("green/rock01", -1, -1, 1, .15f),
				new BorderDecal("green/rock01", 0, -1, 1, .15f), new BorderDecal("green/rock02", -1, -1, 1, .15f),
				new BorderDecal("green/rock02", 0, -1, 1, .15f), new BorderDecal("green/rock03", -2, -1, 1, .15f),
				new BorderDecal("green/rock03", -1, -1, 1, .15f), new BorderDecal("green/rock03", 0, -1, 1, .15f) };
		decos.get(Direction8.DownLeft).put(0, new HashMap<Integer, Set>());
		decos.get(Direction8.DownLeft).get(0).put(0, new Set(2, 3, downLeftGreen));
		decos.get(Direction8.DownLeft).get(0).put(1, new Set(2, 3, downLeftGreen));
		decos.get(Direction8.DownLeft).get(0).put(2, new Set(2, 3, downLeftGreen, .05f));
		decos.get(Direction8.DownLeft).get(0).put(3, new Set(2, 3, downLeftGreen, .1f));
		decos.get(Direction8.DownLeft).get(0).put(4, new Set(1, 2, greenUnderwater, .3f));

		// ... violet earth
		decos.get(Direction8.Up).put(1, new HashMap<Integer, Set>());
		// Violet sets use min = max = 1, so each line gets exactly one decal. Only variation 0 is
		// registered, so other violet variations draw nothing.
		decos.get(Direction8.Up).get(1).put(0, new Set(1, 1, new BorderDecal[] { new BorderDecal("violet/floor01", 0, -1, 1),
				new BorderDecal("violet/floor02", 0, -2, 1), new BorderDecal("violet/floor03", 0, -1, 1),
				new BorderDecal("violet/floor04", 0, -2, 1), new BorderDecal("violet/floor05", 0, -2, 1),
				new BorderDecal("violet/floor06", 0, -2, 1) }));
		decos.get(Direction8.UpLeft).put(1, new HashMap<Integer, Set>());
		decos.get(Direction8.UpLeft).get(1).put(0, new Set(1, 1, new BorderDecal[] { new BorderDecal("violet/leftSlope01", 0, -3, 1),
				new BorderDecal("violet/leftSlope02", 0, -4, 1) }));
		decos.get(Direction8.UpRight).put(1, new HashMap<Integer, Set>());
		decos.get(Direction8.UpRight).get(1).put(0, new Set(1, 1, new BorderDecal[] { new BorderDecal("violet/rightSlope01", 0, -2, 1),
				new BorderDecal("violet/rightSlope02", 0, -3, 1) }));
		decos.get(Direction8.Right).put(1, new HashMap<Integer, Set>());
		decos.get(Direction8.Right).get(1).put(0, new Set(1, 1, new BorderDecal[] { new BorderDecal("violet/rightWall01", 1, -2, 1),
				new BorderDecal("violet/rightWall02", 1, -2, 1), new BorderDecal("violet/rightWall03", 1, -2, 1),
				new BorderDecal("violet/rightWall04", 2, -2, 1) }));
		decos.get(Direction8.Left).put(1, new HashMap<Integer, Set>());
		decos.get(Direction8.Left).get(1).put(0, new Set(1, 1, new BorderDecal[] { new BorderDecal("violet/leftWall01", -1, -2, 1),
				new BorderDecal("violet/leftWall02", -1, -2, 1), new BorderDecal("violet/leftWall03", -1, -2, 1),
				new BorderDecal("violet/leftWall04", -2, -2, 1) }));
		decos.get(Direction8.Down).put(1, new HashMap<Integer, Set>());
		decos.get(Direction8.Down).get(1).put(0, new Set(1, 1, new BorderDecal[] { new BorderDecal("violet/ceiling01", 0, 0, 1),
				new BorderDecal("violet/ceiling02", 0, 0, 1), new BorderDecal("violet/ceiling03", 0, 0, 1),
				new BorderDecal("violet/ceiling04", 0, 0, 1) }));
		decos.get(Direction8.DownRight).put(1, new HashMap<Integer, Set>());
		decos.get(Direction8.DownRight).get(1).put(0, new Set(1, 1, new BorderDecal[] { new BorderDecal("violet/leftOverhang01", 0, 0, 1) }));
		decos.get(Direction8.DownLeft).put(1, new HashMap<Integer, Set>());
		decos.get(Direction8.DownLeft).get(1).put(0, new Set(1, 1, new BorderDecal[] { new BorderDecal("violet/rightOverhang01", 0, 0, 1) }));

		// tileset 2: no decorations
		decos.get(Direction8.Up).put(2, new HashMap<Integer, Set>());
		decos.get(Direction8.UpLeft).put(2, new HashMap<Integer, Set>());
		decos.get(Direction8.UpRight).put(2, new HashMap<Integer, Set>());
		decos.get(Direction8.Right).put(2, new HashMap<Integer, Set>());
		decos.get(Direction8.Left).put(2, new HashMap<Integer, Set>());
		decos.get(Direction8.Down).put(2, new HashMap<Integer, Set>());
		decos.get(Direction8.DownRight).put(2, new HashMap<Integer, Set>());
		decos.get(Direction8.DownLeft).put(2, new HashMap<Integer, Set>());

		// ... cave

		// stone
		int min = 4, max = 7;
		// These constructors cut x, y, w, h pixel regions from borderDecals. Each region here is 8
		// by 8, giving w = 1 tile unit. The weights sum to 3.64, so each of the first three
		// regions is picked about 27% of the time.
		Set caveStonesUp = new Set(min, max, new BorderDecal[] {
				new BorderDecal(0, 8, 8, 8, 3, 0, 1), new BorderDecal(8, 8, 8, 8, 3, 0, 1),
				new BorderDecal(16, 8, 8, 8, 3, 0, 1), new BorderDecal(24, 8, 8, 8, 3, 1, .05f),
				new BorderDecal(32, 8, 8, 8, 3, 1, .05f), new BorderDecal(40, 8, 8, 8, 4, 2, .02f),
				new BorderDecal(48, 8, 8, 8, 4, 2, .02f),
				new BorderDecal(56, 8, 8, 8, 0, 0, .5f),
		});
		// underwater
		Set caveUnderwaterUp = new Set(min, max, new BorderDecal[] {
				new BorderDecal(80, 8, 8, 8, 3, 0, 1), new BorderDecal(80, 8, 8, 8, 3, 0, 1),
				new BorderDecal(80, 8, 8, 8, 3, 0, 1),
		});

		// stone
		Set caveStonesUpLeft = new Set(min, max, new BorderDecal[] {
				new BorderDecal(0, 8, 8, 8, 3, 0, 1), new BorderDecal(8, 8, 8, 8, 3, 0, 1),
				new BorderDecal(16, 8, 8, 8, 3, 0, 1), new BorderDecal(24, 8, 8, 8, 1, 1, .05f),
				new BorderDecal(32, 8, 8, 8, 1, 1, .05f), new BorderDecal(40, 8, 8, 8, 2, 2, .02f),
				new BorderDecal(48, 8, 8, 8, 2, 2, .02f),
				new BorderDecal(56, 8, 8, 8, 0, 0, .5f),
		});
		// underwater
		Set caveUnderwaterUpLeft = new Set(min, max, new BorderDecal[] {
				new BorderDecal(80, 8, 8, 8, 3, -2, 1), new BorderDecal(88, 8, 8, 8, 3, -2, 1),
				new BorderDecal(96, 8, 8, 8, 3, -2, 1),
		});

		// stone
		Set caveStonesUpRight = new Set(min, max, new BorderDecal[] {
				new BorderDecal(0, 8, 8, 8, 3, -1, 1), new BorderDecal(8, 8, 8, 8, 3, -1, 1),
				new BorderDecal(16, 8, 8, 8, 3, -1, 1), new BorderDecal(24, 8, 8, 8, 3, 1, .05f),
				new BorderDecal(32, 8, 8, 8, 3, 1, .05f), new BorderDecal(40, 8, 8, 8, 4, 2, .02f),
				new BorderDecal(48, 8, 8, 8, 4, 2, .02f),
				new BorderDecal(56, 8, 8, 8, 0, 0, .5f),
		});
		// underwater
		Set caveUnderwaterUpRight = new Set(min, max, new BorderDecal[] {
				new BorderDecal(80, 8, 8, 8, 5, -1, 1, true, false), new BorderDecal(80, 8, 8, 8, 5, -1, 1, true, false),
				new BorderDecal(80, 8, 8, 8, 5, -1, 1, true, false),
		});

		// stone
		Set caveStonesRight = new Set(min, max, new BorderDecal[] {
				new BorderDecal(0, 8, 8, 8, 7, -2, 1, true, false), new BorderDecal(8, 8, 8, 8, 7, -2, 1, true, false),
				new BorderDecal(16, 8, 8, 8, 7, -2, 1, true, false)
		});
		// underwater
		Set caveUnderwaterRight = new Set(min, max, new BorderDecal[] {
				new BorderDecal(80, 8, 8, 8, 7, 0, 1, true, false), new BorderDecal(80, 8, 8, 8, 7, 0, 1, true, false),
				new BorderDecal(80, 8, 8, 8, 7, 0, 1, true, false)
		});

		// stone
		Set caveStonesDownRight = new Set(min, max, new BorderDecal[] {
				new BorderDecal(0, 8, 8, 8, 7, 1, 1, true, true), new BorderDecal(8, 8, 8, 8, 7, 1, 1, true, true),
				new BorderDecal(16, 8, 8, 8, 7, 1, 1, true, true),
				new BorderDecal(64, 8, 8, 8, 1, 0, .07f),
				new BorderDecal(72, 8, 8, 8, 1, -2, .07f)
		});
		// underwater
		Set caveUnderwaterDownRight = new Set(min, max, new BorderDecal[] {
				new BorderDecal(80, 8, 8, 8, 7, 1, 1, true, true), new BorderDecal(80, 8, 8, 8, 7, 1, 1, true, true),
				new BorderDecal(80, 8, 8, 8, 7, 1, 1, true, true)
		});

		// stone
		Set caveStonesDown = new Set(min, max, new BorderDecal[] {
				new BorderDecal(0, 8, 8, 8, 3, 2, 1, false, true), new BorderDecal(8, 8, 8, 8, 3, 2, 1, false, true),
				new BorderDecal(16, 8, 8, 8, 3, 2, 1, false, true),
				new BorderDecal(64, 8, 8, 8, 1, 0, .07f),
				new BorderDecal(72, 8, 8, 8, 1, -2, .07f)
		});
		// underwater
		Set caveUnderwaterDown = new Set(min, max, new BorderDecal[] {
				new BorderDecal(80, 8, 8, 8, 3, 3, 1, false, true), new BorderDecal(80, 8, 8, 8, 3, 3, 1, false, true),
				new BorderDecal(80, 8, 8, 8, 3, 3, 1, false, true)
		});

		// stone
		Set caveStonesDownLeft = new Set(min, max, new BorderDecal[] {
				new BorderDecal(0, 8, 8, 8, 3, 2, 1, false, true), new BorderDecal(8, 8, 8, 8, 3, 2, 1, false, true),
				new BorderDecal(16, 8, 8, 8, 3, 2, 1, false, true),
				new BorderDecal(64, 8, 8, 8, 1, 0, .07f),
				new BorderDecal(72, 8, 8, 8, 1, -2, .07f)
		});
		// underwater
		Set caveUnderwaterDownLeft = new Set(min, max, new BorderDecal[] {
				new BorderDecal(80, 8, 8, 8, 1, 0, 1, false, true), new BorderDecal(80, 8, 8, 8, 1, 0, 1, false, true),
				new BorderDecal(80, 8, 8, 8, 1, 0, 1, false, true)
		});

		// stone
		Set caveStonesLeft = new Set(min, max, new BorderDecal[] {
				new BorderDecal(0, 8, 8, 8, 2, 1, 1), new BorderDecal(8, 8, 8, 8, 2, 1, 1),
				new BorderDecal(16, 8, 8, 8, 2, 1, 1)
		});
		// underwater
		Set caveUnderwaterLeft = new Set(min, max, new BorderDecal[] {
				new BorderDecal(80, 8, 8, 8, 2, 1, 1), new BorderDecal(80, 8, 8, 8, 2, 1, 1),
				new BorderDecal(80, 8, 8, 8, 2, 1, 1)
		});

		// Inner maps for tileset 3 must exist before the variation puts below. Variation 0 holds
		// stone Sets and variation 1 holds underwater Sets.
		decos.get(Direction8.Up).put(3, new HashMap<Integer, Set>());
		decos.get(Direction8.UpRight).put(3, new HashMap<Integer, Set>());
		decos.get(Direction8.Right).put(3, new HashMap<Integer, Set>());
		decos.get(Direction8.DownRight).put(3, new HashMap<Integer, Set>());
		decos.get(Direction8.Down).put(3, new HashMap<Integer, Set>());
		decos.get(Direction8.DownLeft).put(3, new HashMap<Integer, Set>());
		decos.get(Direction8.Left).put(3, new HashMap<Integer, Set>());
		decos.get(Direction8.UpLeft).put(3, new HashMap<Integer, Set>());

		decos.get(Direction8.Up).get(3).put(0, caveStonesUp);
		decos.get(Direction8.Up).get(3).put(1, caveUnderwaterUp);
		decos.get(Direction8.UpRight).get(3).put(0, caveStonesUpRight);
		decos.get(Direction8.UpRight).get(3).put(1, caveUnderwaterUpRight);
		decos.get(Direction8.Right).get(3).put(0, caveStonesRight);
		decos.get(Direction8.Right).get(3).put(1, caveUnderwaterRight);
		decos.get(Direction8.DownRight).get(3).put(0, caveStonesDownRight);
		decos.get(Direction8.DownRight).get(3).put(1, caveUnderwaterDownRight);
		decos.get(Direction8.Down).get(3).put(0, caveStonesDown);
		decos.get(Direction8.Down).get(3).put(1, caveUnderwaterDown);
		decos.get(Direction8.DownLeft).get(3).put(0, caveStonesDownLeft);
		decos.get(Direction8.DownLeft).get(3).put(1, caveUnderwaterDownLeft);
		decos.get(Direction8.Left).get(3).put(0, caveStonesLeft);
		decos.get(Direction8.Left).get(3).put(1, caveUnderwaterLeft);
		decos.get(Direction8.UpLeft).get(3).put(0, caveStonesUpLeft);
		decos.get(Direction8.UpLeft).get(3).put(1, caveUnderwaterUpLeft);

		return decos;
	}

	/**
	 * One placeable decal: a pixmap, its size in tile units, pixel offsets, a pick weight, a tint
	 * and flip flags. Every constructor delegates to one of two full constructors, which differ
	 * only in where the pixmap comes from.
	 */
	private static class BorderDecal {
		public final Pixmap p;
		public final float w, h;
		public final int yOffset;
		public final int xOffset;
		public final float relativeProbability;
		public final Color tint;
		public final boolean flipX;
		public final boolean flipY;

		/**
		 * Region form with white tint and no flipping.
		 */
		public BorderDecal(int x, int y, int w, int h, int xOffset, int yOffset, float relativeProbability) {
			// Color.WHITE is stored by reference. create copies it before multiplying, so the
			// shared constant is left unchanged.
			this(x, y, w, h, xOffset, yOffset, relativeProbability, Color.WHITE, false, false);
		}

		/**
		 * Region form with explicit flips and white tint.
		 */
		public BorderDecal(int x, int y, int w, int h, int xOffset, int yOffset, float relativeProbability, boolean flipX,
				boolean flipY) {
			this(x, y, w, h, xOffset, yOffset, relativeProbability, Color.WHITE, flipX, flipY);
		}

		/**
		 * File form with white tint and no flipping.
		 */
		public BorderDecal(String name, int xOffset, int yOffset, float relativeProbability) {
			this(name, xOffset, yOffset, relativeProbability, Color.WHITE, false, false);
		}

		/**
		 * The darken value is subtracted from each colour channel with alpha kept at 1. For
		 * example, 0.1 gives (0.9, 0.9, 0.9, 1).
		 */
		public BorderDecal(String name, int xOffset, int yOffset, float relativeProbability, float darken) {
			this(name, xOffset, yOffset, relativeProbability, new Color(1 - darken, 1 - darken, 1 - darken, 1), false, false);
		}

		/**
		 * Loads deco/<name>.png as a new Pixmap on every call, so repeated names create separate
		 * Pixmaps.
		 */
		public BorderDecal(String name, int xOffset, int yOffset, float relativeProbability, Color tint, boolean flipX,
				boolean flipY) {
			p = new Pixmap(FileUtils.internal("deco/" + name + ".png"));
			// Size is stored in tile units at 8 pixels per unit. A 16-pixel-wide image gives w =
			// 2, which pins it to the line midpoint in create.
			w = p.getWidth() / 8f;
			h = p.getHeight() / 8f;
			this.yOffset = yOffset;
			this.xOffset = xOffset;
			this.relativeProbability = relativeProbability;
			this.tint = tint;
			this.flipX = flipX;
			this.flipY = flipY;
		}

		public BorderDecal(int x, int y, int w, int h, int xOffset, int yOffset, float relativeProbability,
				Color tint, boolean flipX, boolean flipY) {
			// Reads the static sheet, so this constructor only works while create has borderDecals
			// loaded.
			p = PixmapUtils.createSub(borderDecals, x, y, w, h, true);
			this.w = p.getWidth() / 8f;
			this.h = p.getHeight() / 8f;
			this.yOffset = yOffset;
			this.xOffset = xOffset;
			this.relativeProbability = relativeProbability;
			this.tint = tint;
			this.flipX = flipX;
			this.flipY = flipY;
		}
	}

	/**
	 * A border segment in tile coordinates, plus the inclusive range of front-layer blocks that
	 * drawing touches.
	 */
	private static class BorderDecoLine {
		public final Vector2 from = new Vector2();
		public final Vector2 to = new Vector2();

		public final Direction8 dir;
		public final int tileset;
		public final int variation;

		public final int bX1;
		public final int bY1;
		public final int bX2;
		public final int bY2;

		/**
		 * bw and bh are the block counts used to clamp the upper bounds.
		 */
		public BorderDecoLine(float x1, float y1, float x2, float y2, int tileset, int variation, Direction8 dir,
				int bw, int bh) {
			from.set(x1, y1);
			to.set(x2, y2);
			this.dir = dir;
			this.tileset = tileset;
			this.variation = variation;

			// Lower block indices come from the smaller endpoint divided by 63, clamped at 0. For
			// example, x = -0.5 gives floor(-0.0079) = -1, which is clamped to 0.
			bX1 = (int) Math.max(0, (Math.floor(Math.min(x1, x2) / 63f)));
			bY1 = (int) Math.max(0, (Math.floor(Math.min(y1, y2) / 63f)));
			// The +1 widens the range so a line near a block's end also reaches the next block,
			// clamped to the last block. For example, x from 61.5 to 62.5 gives bX1 = 0 and bX2 =
			// floor(63.5/63) = 1, so the line is drawn into blocks 0 and 1.
			bX2 = (int) Math.min(bw - 1, Math.max(0, (Math.floor((Math.max(x1, x2) + 1) / 63f))));
			bY2 = (int) Math.min(bh - 1, Math.max(0, (Math.floor((Math.max(y1, y2) + 1) / 63f))));
		}
	}

	/**
	 * A weighted pool of decals with a per-line count range and a tint applied on top of each
	 * decal's own tint. Its name shadows java.util.Set, which is why the set of Pixmaps in create
	 * is written out in full.
	 */
	private static class Set {
		public final List<BorderDecal> availableDecos = new LinkedList<BorderDecal>();
		public final int min, max;
		public final Color tint;
		public final Float[] relativeProbs;

		/**
		 * The decals are copied into a list, and their weights are copied into a parallel array in
		 * the same iteration order, so position k in both always refers to the same decal.
		 */
		public Set(int min, int max, BorderDecal[] bd, Color tint) {
			this.min = min;
			this.max = max;
			this.tint = tint;
			availableDecos.addAll(Arrays.asList(bd));
			final int num = availableDecos.size();
			relativeProbs = new Float[num];
			int i = 0;
			for (BorderDecal id : availableDecos) {
				relativeProbs[i] = id.relativeProbability;
				i++;
			}
		}

		public Set(int min, int max, BorderDecal[] bd) {
			this(min, max, bd, Color.WHITE);
		}

		/**
		 * Same darken rule as BorderDecal. For example, 0.3 gives (0.7, 0.7, 0.7, 1).
		 */
		public Set(int min, int max, BorderDecal[] bd, float darken) {
			this(min, max, bd, new Color(1 - darken, 1 - darken, 1 - darken, 1));
		}
	}
}
