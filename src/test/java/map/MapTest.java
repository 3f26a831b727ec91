package map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.hero.Hero;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import persistence.sectors.MapParser;
import persistence.sectors.MapSerializer;

import physics.BeginEndContactHandler;
import physics.FixtureGroundContactHandler;
import physics.Simulator;

import rail.RailManager;

import servicelocator.SL;

import stubs.Device;

import utils.Box2DUtils;
import utils.Direction4;
import utils.FC;

import world.World;

import xml.IXMLReader;
import xml.java.JavaXMLReader;
import xml.java.JavaXMLWriter;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
	@After
	public void clearServices() {
		SL.clear();
	}

	/** The services a map builds its bodies and rails with, as a game screen registers them. */
	private static Simulator world() {
		// Clears first, so no Simulator from an earlier test is left in SL. Hardened after both
		// services are registered.
		SL.clear();
		Simulator sim = new Simulator();
		SL.register(Simulator.class, sim);
		SL.register(RailManager.class, new RailManager());
		SL.harden();
		return sim;
	}

	private static Map sector130() {
		MapParser p = new MapParser(new JavaXMLReader(null));
		p.read("s001_030_1_1");
		return p.createMap(World.getSectorData(1, 30));
	}

	@Test
	public void groundReadFromMxmlHoldsTheHeroFixtures() {
		new Device();
		Simulator sim = world();
		sector130();
		// The hero's main fixture and left wall sensor, as Hero makes them.
		Body[] bodies = new Body[2];
		BeginEndContactHandler[] walls = new BeginEndContactHandler[2];
		float[][] starts = {{3, 6}, {50, 8}};
		for (int i = 0; i < 2; i++) {
			bodies[i] = Box2DUtils.createBody(new Vector2(starts[i][0], starts[i][1]), BodyDef.BodyType.DynamicBody);
			Box2DUtils.createWalkerFixture(bodies[i], 0.88f, 1.79f, 160, 0, FC.Hero, Hero.DEFAULT_FC_MASK, false, null);
			// A 0.1 by 1.2 sensor offset by -0.44, half the 0.88 body width, sits on the body's
			// left side and touches only FC.Solid.
			walls[i] = sim.getContactListener().addHandler(new FixtureGroundContactHandler(Box2DUtils.createPolygonFixture(
					bodies[i], 0.1f, 1.2f, new Vector2(-0.44f, 0.2f), 0, 0, FC.Hero, new FC[] {FC.Solid}, true, null)) {
				@Override
				public boolean removeMe() {
					return false;
				}
			});
		}
		// Body 0 is pushed left into the wall, while body 1 only falls.
		bodies[0].setLinearVelocity(-3, 0);
		// 100 steps of 0.02 s give 2 s of simulation.
		for (int i = 0; i < 100; i++) {
			sim.update(0.02f);
		}

		// Floor at y = 4 with the wall x < 2 on the left; floor at y = 5 right of the slope.
		assertEquals(4 + 0.895f, bodies[0].getPosition().y, 0.05f);
		// The body stops with its centre half its width, 0.44, right of the wall face at x = 2.
		assertEquals(2 + 0.44f, bodies[0].getPosition().x, 0.05f);
		assertTrue(walls[0].isHitting());
		assertEquals(5 + 0.895f, bodies[1].getPosition().y, 0.05f);
		assertEquals(50, bodies[1].getPosition().x, 0.01f);
		assertFalse(walls[1].isHitting());
	}

	@Test
	public void edgesAndCornersFollowTheShapes() {
		SL.clear();
		// y = 1: empty, 2 (bottom-left half), empty; y = 0: full, full, 5 (bottom-right half).
		// The top-left tile has two different backdrops, which combine to a full one.
		int[][] solid = {{1, 0}, {1, 2}, {5, 0}};
		Tile[][] tiles = new Tile[3][2];
		for (int x = 0; x < 3; x++) {
			for (int y = 0; y < 2; y++) {
				tiles[x][y] = new Tile(x, y, solid[x][y], 0, 0, 0, 0, 0, 0, 0, 0);
			}
		}
		tiles[0][1].backdrop1 = 3;
		tiles[0][1].backdrop2 = 5;
		Map m = new Map(null, tiles, "", "", false);
		Map.EdgeType s = Map.EdgeType.Solid;

		assertTrue(m.requiresEdge(0, 0, Direction4.Up, s, false));
		assertFalse(m.requiresEdge(0, 0, Direction4.Right, s, false));
		assertFalse(m.requiresEdge(0, 0, Direction4.Left, s, false));
		// Only with the last flag set is the edge at the map's left border required.
		assertTrue(m.requiresEdge(0, 0, Direction4.Left, s, true));
		// The half tile above covers the full tile's top; the full tile's side next to 5 is open.
		assertFalse(m.requiresEdge(1, 0, Direction4.Up, s, false));
		assertTrue(m.requiresEdge(1, 0, Direction4.Right, s, false));
		assertTrue(m.requiresEdge(1, 1, Direction4.Left, s, false));
		assertFalse(m.requiresEdge(1, 1, Direction4.Up, s, false));
		assertFalse(m.requiresEdge(2, 0, Direction4.Left, s, false));
		// Backdrop edges, and the solid-and-backdrop union in which the half tile 2 covers it.
		assertTrue(m.requiresEdge(0, 1, Direction4.Right, Map.EdgeType.Backdrop, false));
		assertFalse(m.requiresEdge(0, 1, Direction4.Right, Map.EdgeType.SolidAndBackdrop, false));
		assertFalse(m.requiresEdge(0, 1, Direction4.Right, s, false));

		// Corners 0 top right, 1 bottom right, 2 bottom left, 3 top left, per shape 0 to 5.
		String[] filled = {"0000", "1111", "0111", "1011", "1101", "1110"};
		for (int shape = 0; shape < 6; shape++) {
			for (int corner = 0; corner < 4; corner++) {
				assertEquals(shape + "/" + corner, filled[shape].charAt(corner) == '1', m.isCornerFilled(shape, corner));
			}
		}
	}

	@Test
	public void editorMoveAndResizeSurviveSerializeAndParse() throws Exception {
		new Device();
		world();
		Map m = sector130();
		Tile t = m.tiles[5][10];
		t.solid = 2;
		t.stone = 1;
		t.tileset = 3;
		t.variation = 1;
		t.backdrop2 = 4;
		m.moveRight_(5, 10, 2, 2);
		m.increaseWidth_();
		assertEquals(126, m.getWidth());
		assertEquals(0, m.tiles[5][10].solid);
		// The edited tile now sits one column to the right, and its old place is empty.
		assertEquals(2, m.tiles[6][10].solid);

		// The map read back builds no bodies or rails once the rails are hardened.
		SL.get(RailManager.class).harden();
		File dir = Files.createTempDirectory("sectors").toFile();
		new MapSerializer("s", m, new JavaXMLWriter()).write(dir.getPath() + "/", true);
		MapParser p = new MapParser(null);
		// The serializer wrote the map under the name "s", so the file is at dir/s/m.xml.
		new JavaXMLReader(null).read(dir.getPath() + "/s/m.xml", IXMLReader.SourceType.Absolute, p);
		Map back = p.createMap(m.sd);

		assertEquals(m.getWidth(), back.getWidth());
		assertEquals(m.getHeight(), back.getHeight());
		for (int x = 0; x < m.getWidth(); x++) {
			for (int y = 0; y < m.getHeight(); y++) {
				// The message gives the tile's coordinates. The string lists all eight fields, so
				// any difference shows.
				assertEquals(x + "," + y, fields(m.tiles[x][y]), fields(back.tiles[x][y]));
			}
		}
	}

	@Test
	public void insideDecosGiveUpWhereNoDecorationFits() throws Exception {
		new Device();
		// Every other row is solid, and each decoration needs two rows, so none can be placed.
		Tile[][] tiles = new Tile[40][40];
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 40; y++) {
				// Odd rows are solid and even rows are empty.
				tiles[x][y] = new Tile(x, y, y % 2, 0, 0, 0, 0, 0, 0, 0, 0);
			}
		}
		Map m = new Map(null, tiles, "", "", false);
		// Robolectric ignores a test timeout, so the placing runs on a thread that may hang.
		Thread placing = new Thread(() -> InsideDecos.create(1, 1, m, new Block[1][1]));
		// A daemon thread keeps a hung placing from holding the JVM open after the test.
		placing.setDaemon(true);
		placing.start();
		// Waits up to 60 s. If the thread is still alive, the placing never gave up.
		placing.join(60000);
		assertFalse(placing.isAlive());
	}

	private static String fields(Tile t) {
		return t.solid + " " + t.stone + " " + t.tileset + " " + t.variation + " " + t.backdrop1 + " " + t.backdrop2 + " "
				+ t.backdrop3 + " " + t.backdrop4;
	}
}
