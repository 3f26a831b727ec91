/*
 * Checks rules of three core parts under Robolectric. First, entity data written by
 * EntitySerializer reads back with links between entries kept as shared objects. Second, fixture
 * category bits are distinct single bits, and in a Simulator from the service locator they decide
 * both what collides and how foot contacts are counted. Third, MathUtils gives bounded random
 * integers, rounds up to powers of two and convexifies polygons. The After hook clears SL, so the
 * Simulator registered and hardened in one test does not carry over into the next.
 */
package persistence.sectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;
import entities.LockedDoor;
import entities.trigger.AreaTrigger;
import entities.trigger.Connection;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import physics.BeginEndContactHandler;
import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import stubs.Device;

import utils.Box2DUtils;
import utils.FC;
import utils.FileUtils;
import utils.MathUtils;

/** Rules of the core types that the game's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoreTypesTest {
	@After
	public void clearServices() {
		SL.clear();
	}

	@Test
	public void writtenEntitiesReadBackWithTheirSharedLinks() throws Exception {
		// The device is built and dropped; only its construction is needed here.
		new Device();
		AreaTrigger.AreaTriggerData trigger = new AreaTrigger.AreaTriggerData(new Vector2(3, 4), new Vector2(2, 2), 7001);
		LockedDoor.LockedDoorData door = new LockedDoor.LockedDoorData(new Vector2(9, 4), 7002);
		// The connection holds the very door and trigger objects from the list, so the written
		// file must express references, not copies.
		Connection.ConnectionData link = new Connection.ConnectionData(new Vector2(6, 4), door, trigger, 7003);
		File dir = Files.createTempDirectory("sectors").toFile();
		// The first argument names a subfolder, so the file lands in dir/s/e.xml; the trailing
		// slash is needed because the path is built by concatenation.
		new EntitySerializer("s", new ArrayList<Entity.EntityData>(Arrays.asList(trigger, door, link))).write(dir.getPath() + "/");

		// EntityParser reads packed assets only, so the file is read with the serializer it uses.
		List<Entity.EntityData> l = FileUtils.getSerializer(true)
				.read(EntityContainer.class, new File(dir, "s/e.xml")).getList();
		assertEquals(3, l.size());
		Connection.ConnectionData c = (Connection.ConnectionData) l.get(2);
		// assertSame proves the links come back as the same objects as the list entries, not as
		// duplicates.
		assertSame(l.get(0), c.getTriggerData());
		assertSame(l.get(1), c.getTriggerableData());
		assertEquals(7001, l.get(0).sid);
		assertEquals(new Vector2(9, 4), l.get(1).position);
	}

	@Test
	public void categoryBitsDecideWhatCollidesAndContactsAreCounted() {
		int all = 0;
		for (FC c : FC.values()) {
			// The mask keeps the 16 bits a Box2D category has, so sign extension of a negative
			// short cannot add extra bits to the count.
			int bit = Box2DUtils.getCategory(c) & 0xffff;
			assertEquals(1, Integer.bitCount(bit));
			all |= bit;
		}
		// If two values shared a bit, the OR of all bits would have fewer set bits than there are
		// FC values.
		assertEquals(FC.values().length, Integer.bitCount(all));
		// A mask built from no categories is zero.
		assertEquals(0, Box2DUtils.getMask());

		Simulator sim = new Simulator();
		SL.register(Simulator.class, sim);
		// The Simulator is registered and the locator hardened before any body is made, since the
		// Box2DUtils calls below are given no world.
		SL.harden();
		// Ground of two boxes side by side, top at y = 0, that only heroes collide with.
		Body ground = Box2DUtils.createBody(new Vector2(), BodyDef.BodyType.StaticBody);
		String groundData = "ground";
		// Each box is 2 wide and 1 high, centred at x = -1 and x = 1 with y = -0.5, so the ground
		// spans x from -2 to 2 and y from -1 to 0. Its mask lets only heroes collide with it.
		Box2DUtils.createPolygonFixture(ground, 2, 1, new Vector2(-1, -0.5f), 0, 0, FC.Solid, new FC[] {FC.Hero}, false, groundData);
		Box2DUtils.createPolygonFixture(ground, 2, 1, new Vector2(1, -0.5f), 0, 0, FC.Solid, new FC[] {FC.Hero}, false, groundData);
		Body hero = box(FC.Hero);
		Body enemy = box(FC.Enemy);
		// The handler tracks contacts between the hero's fixture and fixtures whose user data is a
		// String, here "ground"; removeMe returning false keeps it registered for the whole test.
		BeginEndContactHandler feet = sim.getContactListener().addHandler(
				new FixtureFixtureContactHandler<String>(hero.getFixtureList().first(), String.class) {
					@Override
					public boolean removeMe() {
						return false;
					}
				});

		step(sim, 1);
		// The 1-high hero starts with its centre at 0.6 and settles at 0.5 on top of the ground.
		// The enemy's mask accepts Solid, but Box2D needs both masks to agree, so it falls
		// through: after 1 s it is below -2.
		assertEquals(0.5f, hero.getPosition().y, 0.05f);
		assertTrue(enemy.getPosition().y < -2);
		assertTrue(feet.isHitting());

		// Off the left box but still on the right one, then off both.
		hero.setTransform(1.2f, hero.getPosition().y, 0);
		hero.setAwake(true);
		step(sim, 0.1f);
		assertTrue(feet.isHitting());
		hero.setTransform(1.2f, 5, 0);
		hero.setAwake(true);
		step(sim, 0.1f);
		assertFalse(feet.isHitting());
	}

	/**
	 * A 1 by 1 box with density 1, centred at (0, 0.6), so its bottom starts 0.1 above the ground.
	 */
	private static Body box(FC category) {
		Body b = Box2DUtils.createBody(new Vector2(0, 0.6f), BodyDef.BodyType.DynamicBody);
		Box2DUtils.createPolygonFixture(b, 1, 1, new Vector2(), 1, 0, category, new FC[] {FC.Solid}, false, null);
		return b;
	}

	/**
	 * Fifty 0.02 s steps per simulated second: step(sim, 1) runs 50 updates and step(sim, 0.1f)
	 * runs 5.
	 */
	private static void step(Simulator sim, float seconds) {
		for (int i = 0; i < seconds * 50; i++) {
			sim.update(0.02f);
		}
	}

	@Test
	public void mathRulesCallersRelyOn() {
		boolean[] seen = new boolean[3];
		// Three thousand draws must stay within 2 to 4 inclusive, and each of the three values
		// must appear at least once.
		for (int i = 0; i < 3000; i++) {
			int r = MathUtils.randomInteger(2, 4);
			assertTrue(r >= 2 && r <= 4);
			seen[r - 2] = true;
		}
		assertTrue(seen[0] && seen[1] && seen[2]);
		// A type with no textures asks for randomInteger(-1).
		assertEquals(0, MathUtils.randomInteger(-1));

		// nextPow2 rounds up to a power of two and returns an exact power unchanged: 504 and 512
		// give 512, and 513 gives 1024.
		assertEquals(512, MathUtils.nextPow2(504));
		assertEquals(512, MathUtils.nextPow2(512));
		assertEquals(1024, MathUtils.nextPow2(513));

		// A concave U, the same U clockwise, and a 16-gon that is too big for one Box2D polygon.
		Vector2[] u = {v(0, 0), v(3, 0), v(3, 3), v(2, 3), v(2, 1), v(1, 1), v(1, 3), v(0, 3)};
		// The clockwise copy reverses the vertex order with copied vectors, so it shares no
		// Vector2 with u.
		Vector2[] uClockwise = new Vector2[u.length];
		for (int i = 0; i < u.length; i++) {
			uClockwise[i] = u[u.length - 1 - i].cpy();
		}
		// Sixteen vertices at radius 5, spaced 22.5° apart, is more than Box2D's eight-vertex
		// limit for one polygon.
		Vector2[] round = new Vector2[16];
		for (int i = 0; i < 16; i++) {
			round[i] = v(5 * (float) Math.cos(i * Math.PI / 8), 5 * (float) Math.sin(i * Math.PI / 8));
		}
		for (Vector2[] poly : new Vector2[][] {u, uClockwise, round}) {
			String before = Arrays.toString(poly);
			float area = 0;
			for (Vector2[] part : MathUtils.convexifyPolygon(poly)) {
				// Box2D polygons need between 3 and 8 vertices.
				assertTrue(part.length >= 3 && part.length <= 8);
				Vector2 centre = new Vector2();
				for (int i = 0; i < part.length; i++) {
					Vector2 a = part[i], b = part[(i + 1) % part.length], c = part[(i + 2) % part.length];
					// Convex and counter-clockwise: every turn is to the left.
					assertTrue((b.x - a.x) * (c.y - b.y) - (b.y - a.y) * (c.x - b.x) > 0);
					// The shoelace sum over all parts must equal the input's absolute area; for
					// the U that is 3·3 − 1·2 = 7.
					area += (a.x * b.y - b.x * a.y) / 2;
					centre.add(a.x / part.length, a.y / part.length);
				}
				// The average of a convex part's vertices lies inside that part, so it must also
				// lie inside the input polygon.
				assertTrue(MathUtils.pointInPolygon(centre.x, centre.y, poly));
			}
			assertEquals(Math.abs(signedArea(poly)), area, 0.01f);
			// The caller's array is unchanged: convexification neither reorders nor moves its
			// vertices.
			assertEquals(before, Arrays.toString(poly));
		}
	}

	private static Vector2 v(float x, float y) {
		return new Vector2(x, y);
	}

	/**
	 * The shoelace formula is positive for counter-clockwise order: u gives 7, and uClockwise
	 * gives −7.
	 */
	private static float signedArea(Vector2[] p) {
		float a = 0;
		for (int i = 0; i < p.length; i++) {
			Vector2 s = p[i], t = p[(i + 1) % p.length];
			a += (s.x * t.y - t.x * s.y) / 2;
		}
		return a;
	}
}
