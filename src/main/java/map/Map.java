package map;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import physics.Simulator;
import physics.userdata.GroundAndBackdropUserData;
import physics.userdata.GroundUserData;

import rail.Rail;
import rail.RailCart;
import rail.RailManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.Direction4;
import utils.FC;
import utils.MySpriteCache;

import world.World;

import xml.IDocumentWrapper;
import xml.IElementWrapper;

/**
 * A sector's tile grid, tiles[x][y] with y counting up; one tile is one world unit and 8 pixels,
 * one block is 63 tiles. Builds the static ground bodies and terrain rails and draws through a
 * MapRepresentation. Methods ending in _ are editor operations.
 */
public class Map {
	public enum EdgeType {
		Solid, Backdrop, SolidAndBackdrop
	}

	private static final float FRICTION = 0.5f;

	public Tile[][] tiles;
	public final World.SectorData sd;
	public final String initialScript;
	public final String music;
	public final boolean dark;

	private MapRepresentation rep = null;
	private Body groundBody;
	private Body groundAndBackdropBody;

	public Map(World.SectorData sd, Tile[][] tiles, String initialScript, String music, boolean dark) {
		this.sd = sd;
		this.tiles = tiles;
		this.initialScript = initialScript;
		this.music = music;
		this.dark = dark;
		// Only a game world still collecting rails gets bodies and rails; the menu background
		// is built before any world exists or while the old one is being left.
		RailManager rm = SL.isHardened() ? SL.get(RailManager.class) : null;
		// SL.get runs only once SL is hardened. A hardened RailManager takes no more candidates,
		// so such a map gets neither bodies nor rails.
		if (rm != null && !rm.isHardened()) {
			createBodies();
			addRails(rm);
		}
	}

	/**
	 * An empty map of the sector's size, only used for serializing a new sector.
	 */
	public Map(World.SectorData sd) {
		this.sd = sd;
		// sd.w and sd.h count blocks. A 2 by 1 sector gives 126 by 63 tiles.
		this.tiles = new Tile[sd.w * 63][sd.h * 63];
		this.initialScript = "";
		this.music = "";
		this.dark = false;
		for (int x = 0; x < getWidth(); x++)
			for (int y = 0; y < getHeight(); y++)
				tiles[x][y] = new Tile(x, y, 0, 0, 0, 0, 0, 0, 0, 0, 0);
	}

	public int getWidth() {
		return tiles.length;
	}

	public int getHeight() {
		// Uses column 0, so the map needs at least one column. resize_ never goes below 63.
		return tiles[0].length;
	}

	public int getPixelWidth() {
		return getWidth() * 8;
	}

	public int getPixelHeight() {
		return getHeight() * 8;
	}

	public int getBlockWidth() {
		// Rounds up. For example, 64 tiles wide gives 2 blocks.
		return (int) Math.ceil(getWidth() / 63f);
	}

	public int getBlockHeight() {
		return (int) Math.ceil(getHeight() / 63f);
	}

	public World.SectorData getSectorData() {
		return sd;
	}

	public int getSolid_(int x, int y) {
		return tiles[x][y].solid;
	}

	public int getTileset_(int x, int y) {
		return tiles[x][y].tileset;
	}

	public int getVariation_(int x, int y) {
		return tiles[x][y].variation;
	}

	public void setVariation_(int x, int y, int variation) {
		tiles[x][y].variation = variation;
	}

	public void setBackdrop1_(int x, int y, int backdrop) {
		tiles[x][y].backdrop1 = backdrop;
	}

	public void setBackdrop2_(int x, int y, int backdrop) {
		tiles[x][y].backdrop2 = backdrop;
	}

	public void setBackdrop3_(int x, int y, int backdrop) {
		tiles[x][y].backdrop3 = backdrop;
	}

	public void setBackdrop4_(int x, int y, int backdrop) {
		tiles[x][y].backdrop4 = backdrop;
	}

	/**
	 * Even is a full tile under an empty one, LeftSlope solid 2 and RightSlope solid 5; anything
	 * else, including positions off the map, is None.
	 */
	public RailCart.GroundType getGroundType(int x, int y) {
		if (x < 0 || y < 0 || x >= getWidth() || y >= getHeight())
			return RailCart.GroundType.None;
		int solid = tiles[x][y].solid;
		// The top row is never Even, since there is no tile above it to check.
		if (solid == 1 && y + 1 < getHeight() && tiles[x][y + 1].solid == 0)
			return RailCart.GroundType.Even;
		if (solid == 2)
			return RailCart.GroundType.LeftSlope;
		if (solid == 5)
			return RailCart.GroundType.RightSlope;
		return RailCart.GroundType.None;
	}

	/**
	 * Shape codes: 0 empty, 1 full, 2 bottom-left, 3 top-left, 4 top-right, 5 bottom-right half.
	 * The backdrop layers are combined into one code.
	 */
	private int getShape(int x, int y, EdgeType type) {
		Tile t = tiles[x][y];
		int backdrop = Tile.combineTileIndices(new int[] {t.backdrop1, t.backdrop2, t.backdrop3, t.backdrop4});
		if (type == EdgeType.Solid)
			return t.solid;
		return type == EdgeType.Backdrop ? backdrop : Tile.combineTileIndices(t.solid, backdrop);
	}

	private static boolean isSideFull(int shape, int dx, int dy) {
		// A half tile has full sides only on its named sides: 2 bottom and left, 3 top and left, 4
		// top and right, 5 bottom and right. dx is read only when dy is 0.
		if (dy > 0)
			return shape == 1 || shape == 3 || shape == 4;
		if (dy < 0)
			return shape == 1 || shape == 2 || shape == 5;
		if (dx < 0)
			return shape == 1 || shape == 2 || shape == 3;
		return shape == 1 || shape == 4 || shape == 5;
	}

	/**
	 * True if side dir of tile (i,j) is a full side of its shape and the neighbour does not cover
	 * it. A side on the map border is an edge only if borderIsEdge.
	 */
	public boolean requiresEdge(int i, int j, Direction4 dir, EdgeType type, boolean borderIsEdge) {
		int dx = dir == Direction4.Right ? 1 : (dir == Direction4.Left ? -1 : 0);
		int dy = dir == Direction4.Up ? 1 : (dir == Direction4.Down ? -1 : 0);
		if (!isSideFull(getShape(i, j, type), dx, dy))
			return false;
		if (i + dx < 0 || j + dy < 0 || i + dx >= getWidth() || j + dy >= getHeight())
			return borderIsEdge;
		// The neighbour is tested on the facing side. Looking Up at (i,j) checks the bottom of
		// (i,j+1).
		return !isSideFull(getShape(i + dx, j + dy, type), -dx, -dy);
	}

	/**
	 * Corners are 0 top right, 1 bottom right, 2 bottom left, 3 top left. A half tile (2 to 5)
	 * has all corners but the one opposite its own, corner solid - 2.
	 */
	public boolean isCornerFilled(int solid, int corner) {
		// For example, solid 2, the bottom-left half, lacks corner 0, the top right.
		return solid == 1 || (solid >= 2 && solid <= 5 && corner != solid - 2);
	}

	public boolean load(SpriteBatch sb, MySpriteCache sc) {
		// Created here, on the GL thread, rather than in the constructor.
		if (rep == null)
			rep = new MapRepresentation(this);
		// rep survives unload, so the next load rebuilds it. finish, drawBack and drawFront need a
		// load first, because rep is null until then.
		return rep.load(sb, sc);
	}

	public void finish() {
		rep.finish();
	}

	public void drawBack(SpriteBatch sb, Camera c) {
		rep.drawBack(sb, c);
	}

	public void drawFront(SpriteBatch sb, Camera c) {
		rep.drawFront(sb, c);
	}

	public void unload() {
		if (rep != null)
			rep.unload();
	}

	/**
	 * The block textures are unmanaged and may be lost with the GL context, so they are rebuilt by
	 * the next load.
	 */
	public void onPause() {
		unload();
	}

	public void recreateRepresentation_() {
		unload();
		rep = null;
	}

	public void recreateBodies_() {
		// The old bodies go before new ones are built from the current tiles.
		SL.get(Simulator.class).destroyBody(groundBody, true);
		SL.get(Simulator.class).destroyBody(groundAndBackdropBody, true);
		createBodies();
	}

	private void createBodies() {
		// The ground collides with every category. The outline body collides only with the worm.
		groundBody = createOutlineBody(EdgeType.Solid, FC.Solid, FC.values(), new GroundUserData() {});
		// The worm counts crossings of these closed outlines to tell whether it is underground.
		groundAndBackdropBody = createOutlineBody(EdgeType.SolidAndBackdrop, FC.SolidAndBackdrop, new FC[] {FC.Worm},
				new GroundAndBackdropUserData() {});
	}

	/**
	 * One static body whose chain fixtures are the closed outlines of the shapes of the given type,
	 * with straight runs merged.
	 */
	private Body createOutlineBody(EdgeType type, FC category, FC[] mask, Object userData) {
		Body body = Box2DUtils.createBody(new Vector2(), BodyDef.BodyType.StaticBody);
		// Every edge keeps the filled side on its left, so the edges join into closed loops.
		HashMap<Vector2, LinkedList<Vector2>> edges = new HashMap<>();
		for (int i = 0; i < getWidth(); i++) {
			for (int j = 0; j < getHeight(); j++) {
				// Edges run counterclockwise around the filled area: Up edges run right to left,
				// Down left to right, Left top to bottom, Right bottom to top.
				if (requiresEdge(i, j, Direction4.Up, type, true))
					addEdge(edges, i + 1, j + 1, i, j + 1);
				if (requiresEdge(i, j, Direction4.Down, type, true))
					addEdge(edges, i, j, i + 1, j);
				if (requiresEdge(i, j, Direction4.Left, type, true))
					addEdge(edges, i, j + 1, i, j);
				if (requiresEdge(i, j, Direction4.Right, type, true))
					addEdge(edges, i + 1, j, i + 1, j + 1);
				int shape = getShape(i, j, type);
				// Half shapes add their diagonal in the same sense. Shape 2 runs from (i+1,j) to
				// (i,j+1), with the filled bottom-left on its left.
				if (shape == 2)
					addEdge(edges, i + 1, j, i, j + 1);
				else if (shape == 3)
					addEdge(edges, i, j, i + 1, j + 1);
				else if (shape == 4)
					addEdge(edges, i, j + 1, i + 1, j);
				else if (shape == 5)
					addEdge(edges, i + 1, j + 1, i, j);
			}
		}
		for (Vector2 start : edges.keySet()) {
			// Repeats while start still has outgoing edges, since a touching point can start
			// several loops. Polling consumes each edge once.
			while (!edges.get(start).isEmpty()) {
				List<Vector2> loop = new ArrayList<>();
				Vector2 p = start;
				do {
					loop.add(p);
					p = edges.get(p).poll();
				} while (!p.equals(start));
				List<Vector2> corners = new ArrayList<>();
				for (int k = 0; k < loop.size(); k++) {
					Vector2 prev = loop.get((k + loop.size() - 1) % loop.size());
					Vector2 cur = loop.get(k);
					Vector2 next = loop.get((k + 1) % loop.size());
					// A zero cross product means prev, cur and next are in line, so cur is
					// dropped. (0,0),(1,0),(2,0) loses (1,0).
					if ((cur.x - prev.x) * (next.y - cur.y) != (cur.y - prev.y) * (next.x - cur.x))
						corners.add(cur);
				}
				// The first corner is repeated to close the chain.
				corners.add(corners.get(0));
				Box2DUtils.createChainFixture(body, corners.toArray(new Vector2[0]), 0, FRICTION, category, mask, false, userData);
			}
		}
		return body;
	}

	private static void addEdge(HashMap<Vector2, LinkedList<Vector2>> edges, int x1, int y1, int x2, int y2) {
		Vector2 from = new Vector2(x1, y1);
		if (!edges.containsKey(from))
			edges.put(from, new LinkedList<Vector2>());
		edges.get(from).add(new Vector2(x2, y2));
	}

	/**
	 * Adds the walkable tops (flat tops and the slopes of 2 and 5) as rail candidates, joining
	 * touching segments of one surface column by column.
	 */
	private void addRails(RailManager rm) {
		HashMap<Integer, RailManager.RailCandidate> ends = new HashMap<>();
		for (int i = 0; i < getWidth(); i++) {
			HashMap<Integer, RailManager.RailCandidate> nextEnds = new HashMap<>();
			for (int j = 0; j < getHeight(); j++) {
				Tile t = tiles[i][j];
				// Flat tops sit at j+1. Slope 2 falls to j at its right end, slope 5 rises from j.
				// The top row is skipped because borderIsEdge is false.
				int leftY = j + 1;
				int rightY = j + 1;
				if (t.solid == 2)
					rightY = j;
				else if (t.solid == 5)
					leftY = j;
				else if (!requiresEdge(i, j, Direction4.Up, EdgeType.Solid, false))
					continue;
				Rail.Surface surface = t.stone != 0 ? Rail.Surface.Stone : (t.tileset == 2 ? Rail.Surface.Cloud : Rail.Surface.Grass);
				// ends is keyed by height at the column boundary. A flat top at j=3 in columns 0
				// and 1 becomes one candidate: (0,4),(1,4),(2,4).
				RailManager.RailCandidate rc = ends.remove(leftY);
				// On a surface change, a new candidate starts and the removed one keeps what it
				// had.
				if (rc != null && rc.surface == surface) {
					rc.l.add(new Vector2(i + 1, rightY));
				} else {
					rc = rm.new RailCandidate(new ArrayList<>(Arrays.asList(new Vector2(i, leftY), new Vector2(i + 1, rightY))),
							true, true, surface);
					rm.addCandidate(rc);
				}
				nextEnds.put(rightY, rc);
			}
			// Only the previous column's ends carry over, so an empty column ends every candidate.
			ends = nextEnds;
		}
	}

	/**
	 * Sizes change by whole blocks at the right or top, never below one block.
	 */
	private void resize_(int w, int h) {
		// Sizes below one block are ignored. Whole-block steps come from the callers.
		if (w < 63 || h < 63)
			return;
		Tile[][] t = new Tile[w][h];
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				t[x][y] = x < getWidth() && y < getHeight() ? tiles[x][y] : new Tile(x, y, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		tiles = t;
		recreateBodies_();
		recreateRepresentation_();
	}

	public void increaseWidth_() {
		resize_(getWidth() + 63, getHeight());
	}

	public void decreaseWidth_() {
		resize_(getWidth() - 63, getHeight());
	}

	public void increaseHeight_() {
		resize_(getWidth(), getHeight() + 63);
	}

	public void decreaseHeight_() {
		resize_(getWidth(), getHeight() - 63);
	}

	/**
	 * Moves the contents of the box [x,x+w)x[y,y+h) by (dx,dy) and clears what it leaves. The
	 * target must lie inside the map.
	 */
	private void move_(int x, int y, int w, int h, int dx, int dy) {
		// Copying through box and clearing first lets source and target overlap without reading
		// already-moved tiles. Vacated tiles stay empty.
		Tile empty = new Tile(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		Tile[][] box = new Tile[w][h];
		for (int i = 0; i < w; i++)
			for (int j = 0; j < h; j++) {
				box[i][j] = new Tile(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
				box[i][j].setFrom(tiles[x + i][y + j]);
				tiles[x + i][y + j].setFrom(empty);
			}
		for (int i = 0; i < w; i++)
			for (int j = 0; j < h; j++)
				tiles[x + i + dx][y + j + dy].setFrom(box[i][j]);
		recreateBodies_();
		recreateRepresentation_();
	}

	public void moveRight_() {
		// The last column would fall off, so it is left out and cleared. At width 63, columns 0 to
		// 61 move to 1 to 62.
		move_(0, 0, getWidth() - 1, getHeight(), 1, 0);
	}

	public void moveLeft_() {
		move_(1, 0, getWidth() - 1, getHeight(), -1, 0);
	}

	public void moveUp_() {
		move_(0, 0, getWidth(), getHeight() - 1, 0, 1);
	}

	public void moveDown_() {
		move_(0, 1, getWidth(), getHeight() - 1, 0, -1);
	}

	public void moveRight_(int x, int y, int w, int h) {
		move_(x, y, w, h, 1, 0);
	}

	public void moveLeft_(int x, int y, int w, int h) {
		move_(x, y, w, h, -1, 0);
	}

	public void moveUp_(int x, int y, int w, int h) {
		move_(x, y, w, h, 0, 1);
	}

	public void moveDown_(int x, int y, int w, int h) {
		move_(x, y, w, h, 0, -1);
	}

	/**
	 * Writes the m.xml content that MapParser reads: attributes on the level element, then one
	 * digit grid per element (two digits per tile in set), top row first, tiles first.
	 */
	public void serialize(IDocumentWrapper doc, IElementWrapper root) {
		root.setAttribute("initialScript", initialScript);
		root.setAttribute("music", music);
		root.setAttribute("dark", String.valueOf(dark));
		String[] names = {"tiles", "stone", "set", "backdrop1", "backdrop2", "backdrop3", "backdrop4"};
		for (int k = 0; k < names.length; k++) {
			StringBuilder text = new StringBuilder();
			// y counts up, so the first row written is the top one. Every row starts with a
			// newline and the text ends with one.
			for (int y = getHeight() - 1; y >= 0; y--) {
				text.append('\n');
				for (int x = 0; x < getWidth(); x++) {
					Tile t = tiles[x][y];
					text.append(new int[] {t.solid, t.stone, t.tileset, t.backdrop1, t.backdrop2, t.backdrop3, t.backdrop4}[k]);
					// The parser reads a single digit per value.
					if (k == 2)
						text.append(Math.min(9, t.variation));
				}
			}
			IElementWrapper element = doc.createElement(names[k]);
			element.setTextContent(text.append('\n').toString());
			root.appendChild(element);
		}
	}
}
