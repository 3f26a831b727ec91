/*
 * Drives an AdvancedWalker subclass by hand in a small hand-built physics world and checks
 * landing, walking, jumping, state priority and being carried by a moving rail. setUp registers a
 * fresh Simulator and RailManager in the service locator, then builds a tile map and one rail on a
 * kinematic body. Each test calls run, which steps the rails, then the walker, then the physics at
 * 0.02 s and counts landings. TestWalker takes its speed and jump from fields the tests set, and
 * TestState switches gravity off while it is active.
 */
package entities.advancedWalker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.hero.Hero;

import java.util.ArrayList;
import java.util.Arrays;

import map.Map;
import map.Tile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import physics.Simulator;

import rail.Rail;
import rail.RailCart;
import rail.RailManager;

import servicelocator.SL;

import stubs.Device;

import utils.Box2DUtils;
import utils.FC;

/**
 * A walker in a small world: a floor with its top at y = 2, and a rail from x = 22 to 28 at
 * y = 5 on a body that moves right at 2 units per second.
 */
@RunWith(RobolectricTestRunner.class)
public class WalkerTest {
	private Simulator sim;
	private RailManager rm;
	/**
	 * Kinematic body carrying the rail; its velocity is set once in setUp, so the rail keeps
	 * moving through every test.
	 */
	private Body platform;
	/** The apex the walker had in the update in which it last landed. */
	private float landingApex;

	/** A walker moved by the test: speed along the rail, and a jump while jump is set. */
	static class TestWalker extends AdvancedWalker<TestWalker.Data> {
		static class Data extends AdvancedWalker.AdvancedWalkerData {
			Data(float x, float y) {
				super(new Vector2(x, y), 7101);
			}
		}

		/**
		 * Horizontal velocity the walker asks for, both on a rail and in the air, so a jump keeps
		 * its run speed.
		 */
		float speed = 0;
		boolean jump = false;

		TestWalker(float x, float y) {
			super(new Data(x, y), null, new Vector2(0, -0.895f), RailCart.EndBehaviour.DropOff, 8.6f);
		}

		@Override
		protected Body createBody(Vector2 position) {
			Body b = super.createBody(position);
			Box2DUtils.createWalkerFixture(b, 0.88f, 1.79f, 160, 0, FC.Hero, Hero.DEFAULT_FC_MASK, false, null);
			return b;
		}

		@Override
		protected float moveXOnRail() {
			return speed;
		}

		@Override
		protected float moveXInAir(float dTime, float oldVx) {
			return speed;
		}

		@Override
		protected float moveY(float dTime, float oldVy) {
			// While jump is set, the vertical velocity is forced to 10 on every update; otherwise
			// the velocity the physics gave is kept.
			return jump ? 10 : oldVy;
		}

		@Override
		protected boolean shouldLeaveRail() {
			// Leaving the rail uses the same flag, so one jump both detaches the walker and lifts
			// it.
			return jump;
		}

		@Override
		protected boolean canEnterRail() {
			return true;
		}

		@Override
		public boolean isDead() {
			return false;
		}
	}

	static class TestState extends AdvancedWalkerState<TestWalker> {
		final float priority;
		boolean done = false;

		TestState(TestWalker w, float priority) {
			super(w);
			this.priority = priority;
		}

		@Override
		public void onEnter() {
			super.onEnter();
			// Gravity stays off while the state is active; the second test checks that it is back
			// to 1 once the state has ended.
			getBody().setGravityScale(0);
		}

		@Override
		public boolean update(float dTime) {
			// Returning true reports the state as finished, and the walker then leaves it in that
			// same update.
			return done;
		}

		@Override
		public float getPriority() {
			return priority;
		}
	}

	@Before
	public void setUp() {
		new Device();
		SL.clear();
		sim = new Simulator();
		rm = new RailManager();
		SL.register(Simulator.class, sim);
		SL.register(RailManager.class, rm);
		SL.harden();
		Tile[][] tiles = new Tile[40][12];
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 12; y++) {
				// Rows 0 and 1 get solid value 1 and the rest get 0, across all 40 columns.
				tiles[x][y] = new Tile(x, y, y < 2 ? 1 : 0, 0, 0, 0, 0, 0, 0, 0, 0);
			}
		}
		new Map(null, tiles, "", "", false);
		platform = Box2DUtils.createBody(new Vector2(25, 5), BodyDef.BodyType.KinematicBody);
		rm.addCandidate(rm.new RailCandidate(new ArrayList<>(Arrays.asList(new Vector2(22, 5), new Vector2(28, 5))), platform,
				platform.getPosition(), true, true, Rail.Surface.Wood, null, null));
		// Hardened after the only candidate has been added and before any update runs.
		rm.harden();
		// Set after the rail exists; at 2 units per second the platform moves 2 units per 50 steps
		// of run.
		platform.setLinearVelocity(2, 0);
	}

	@After
	public void tearDown() {
		SL.clear();
	}

	/** Runs the game's fixed steps for the given time and counts the updates that landed. */
	private int run(TestWalker w, float seconds) {
		int landings = 0;
		// Runs seconds * 50 fixed steps of 0.02 s: 1 s gives 50 steps, 0.2 s gives 10 and 0.02 s
		// exactly one.
		for (int i = 0; i < seconds * 50; i++) {
			rm.update(0.02f);
			w.update(0.02f);
			sim.update(0.02f);
			if (w.justLanded) {
				landings++;
				// Only the apex of the last landing is kept.
				landingApex = w.apexY;
			}
		}
		return landings;
	}

	@Test
	public void walksJumpsAndLandsOnFlatGround() {
		// Starts 2 units above the floor top, so it drops and lands once within the first second.
		TestWalker w = new TestWalker(10, 4);
		assertEquals(1, run(w, 1));
		assertEquals(RailCart.GroundType.Even, w.getGroundType());
		float ground = w.getPosition().y;
		// The expected height is the floor top 2, plus 0.03, plus 0.895, which is half of the 1.79
		// passed to createWalkerFixture.
		assertEquals(2 + 0.03f + 0.895f, ground, 0.1f);

		w.speed = 4;
		run(w, 1);
		// 4 units per second for 50 steps takes the walker from 10 to about 14.
		assertEquals(14, w.getPosition().x, 0.3f);
		assertEquals(4, w.getRelativeVelocity().x, 0.1f);
		assertEquals(ground, w.getPosition().y, 0.1f);

		w.speed = 0;
		w.jump = true;
		// Ten steps with jump set: the walker rises at 10, leaves the ground and does not land.
		assertEquals(0, run(w, 0.2f));
		assertEquals(RailCart.GroundType.None, w.getGroundType());
		assertTrue(w.getPosition().y > ground + 1);
		w.jump = false;
		assertEquals(1, run(w, 1.5f));
		assertEquals(ground, w.getPosition().y, 0.1f);
		// The apex of the fall must lie more than 2 units above the standing height.
		assertTrue(landingApex > ground + 2);
	}

	@Test
	public void aStateGivesWayOnlyToAHigherPriority() {
		TestWalker w = new TestWalker(10, 3);
		TestState low = new TestState(w, 1), high = new TestState(w, 2);
		assertTrue(w.tryToEnterState(low));
		// A state of equal priority does not displace the current one; only a strictly higher
		// priority does, and it disables the state it replaces.
		assertFalse(w.tryToEnterState(new TestState(w, 1)));
		assertTrue(w.tryToEnterState(high));
		assertFalse(low.isEnabled);
		assertTrue(high.isEnabled);
		assertFalse(w.tryToEnterState(low));
		assertSame(high, w.state);

		// A finished state is left in that update, and the gravity it switched off comes back.
		high.done = true;
		// 0.02 s is exactly one step.
		run(w, 0.02f);
		assertTrue(w.justLeftState);
		assertFalse(high.isEnabled);
		assertNull(w.state);
		assertEquals(1, w.getBody().getGravityScale(), 0);
		run(w, 0.02f);
		// justLeftState holds only for the update in which the state was left.
		assertFalse(w.justLeftState);
	}

	@Test
	public void aWalkerStandingOnAMovingRailIsCarried() {
		TestWalker w = new TestWalker(23, 7);
		// Starts 2 units above the rail at y = 5 and lands on it within 25 steps.
		assertEquals(1, run(w, 0.5f));
		float x = w.getPosition().x;
		float platformX = platform.getPosition().x;
		run(w, 1);
		assertEquals(RailCart.GroundType.Even, w.getGroundType());
		// Over 50 steps the walker moves as far as the platform, 2 units at 2 per second, while
		// its velocity relative to the rail stays at 0.
		assertEquals(platform.getPosition().x - platformX, w.getPosition().x - x, 0.1f);
		assertEquals(2, platform.getPosition().x - platformX, 0.1f);
		assertEquals(0, w.getRelativeVelocity().x, 0.1f);
		assertEquals(5 + 0.03f + 0.895f, w.getPosition().y, 0.1f);
	}
}
