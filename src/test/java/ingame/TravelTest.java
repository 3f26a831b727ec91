package ingame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector3;

import entities.hero.Hero;

import java.lang.reflect.Field;

import minimap.Minimap;
import minimap.TargetBeamerMinimap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import persistence.player.SaveManager;

import stubs.Device;

@RunWith(RobolectricTestRunner.class)
public class TravelTest {
	// sids in sectors/s001_030_1_1/e.xml and s002_030_1_1/e.xml
	private static final long CONSOLE_1_30 = 4003, CONSOLE_2_30 = 4013, BEAMER_2_30 = 4012;

	@Test
	public void theExitsLeadToTheNeighbourAndBackAndTheBeamerCarriesTheHeroToTheOtherBeamer() {
		Device d = new Device();
		IngameScreen s = Play.newGame(d);

		// Sector (1,30): the console at x=35 switches its beamer on, and the save keeps it.
		walkUntil(d, Play.Button.Right, 34.8f);
		switchOn(d);
		assertTrue(SaveManager.isBeamerEnabled(CONSOLE_1_30));

		// The SectorChanger at the right edge leads to (2,30), where the hero runs in at its left
		// entrance.
		s = walkOut(d, s, Play.Button.Right);
		assertSector(s, 2, 30);
		d.run(1.5f);
		Hero h = Play.hero();
		System.out.println("arrived at " + h.getPosition());
		assertEquals(3.5f, h.getPosition().x, 0.5f);
		assertTrue(h.isOnGround());

		// Sector (2,30): its console at x=10.
		walkUntil(d, Play.Button.Right, 9.8f);
		switchOn(d);
		assertTrue(SaveManager.isBeamerEnabled(CONSOLE_2_30));

		// Its SectorChanger at the left edge leads back; the hero runs in at the right entrance
		// of (1,30), not at the spawnpoint.
		s = walkOut(d, s, Play.Button.Left);
		assertSector(s, 1, 30);
		d.run(1.5f);
		System.out.println("back at " + Play.hero().getPosition());
		assertEquals(58.5f, Play.hero().getPosition().x, 0.5f);
		assertTrue(Play.hero().isOnGround());

		// The beamer at x=38: the hero steps in and the target minimap opens.
		walkUntil(d, Play.Button.Left, 38.3f);
		Play.hold(d, Play.Button.B, 0.1f);
		for (int i = 0; i < 5 * 60 && minimap(s) == null; i++) {
			d.frame();
		}
		TargetBeamerMinimap m = (TargetBeamerMinimap) minimap(s);
		assertNotNull(m);

		// The first tap on (2,30) selects it, the second beams there.
		tapSector(d, m, 2, 30);
		tapSector(d, m, 2, 30);
		s = nextScreen(d, s);
		assertSector(s, 2, 30);
		d.run(2f);
		System.out.println("beamed to " + Play.hero().getPosition());
		assertEquals(14f, Play.hero().getPosition().x, 0.5f);
		assertTrue(Play.hero().isOnGround());

		// The visit is saved: the file read back holds the sector, the spawn at its beamer and
		// both beamers.
		SaveManager.reload();
		assertTrue(SaveManager.isSectorVisited(2, 30));
		assertEquals(2, SaveManager.getSpawnSX());
		assertEquals(30, SaveManager.getSpawnSY());
		assertEquals(BEAMER_2_30, SaveManager.getSpawnpoint());
		assertTrue(SaveManager.isBeamerEnabled(CONSOLE_1_30));
		assertTrue(SaveManager.isBeamerEnabled(CONSOLE_2_30));
	}

	/** Holds the button until the hero has passed x, for at most 10 seconds. */
	private static void walkUntil(Device d, Play.Button b, float x) {
		float[] p = Play.where(b);
		d.touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
		for (int i = 0; i < 10 * 60; i++) {
			float hx = Play.hero().getPosition().x;
			if (b == Play.Button.Right ? hx >= x : hx <= x) {
				break;
			}
			d.frame();
		}
		d.touch(MotionEvent.ACTION_UP, p[0], p[1]);
		d.run(0.3f);
		System.out.println("stopped at " + Play.hero().getPosition());
	}

	/** Presses B at a console and waits for the switch to finish. */
	private static void switchOn(Device d) {
		Play.hold(d, Play.Button.B, 0.1f);
		d.run(1.2f);
	}

	/** Holds the button until the game leaves the screen, then waits for the next sector. */
	private static IngameScreen walkOut(Device d, IngameScreen s, Play.Button b) {
		float[] p = Play.where(b);
		d.touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
		for (int i = 0; i < 15 * 60 && d.screen() == s; i++) {
			d.frame();
		}
		d.touch(MotionEvent.ACTION_UP, p[0], p[1]);
		return nextScreen(d, s);
	}

	/** Runs until the game has left the screen and shows the next IngameScreen, for at most 10 s. */
	private static IngameScreen nextScreen(Device d, IngameScreen s) {
		for (int i = 0; i < 10 * 60 && d.screen() == s; i++) {
			d.frame();
		}
		return d.runUntil(IngameScreen.class);
	}

	private static void assertSector(IngameScreen s, int x, int y) {
		assertEquals(x, s.sd.x);
		assertEquals(y, s.sd.y);
	}

	/** Taps the middle of the sector where the minimap draws it. */
	private static void tapSector(Device d, Minimap m, int x, int y) {
		OrthographicCamera c = (OrthographicCamera) field(Minimap.class, m, "minimapCamera");
		Vector3 v = c.project(new Vector3((x + 0.5f) * 36f, (y + 0.5f) * 36f, 0));
		System.out.println("sector (" + x + "," + y + ") drawn at " + v);
		assertTrue(v.x > 0 && v.x < Device.WIDTH && v.y > 0 && v.y < Device.HEIGHT);
		d.tap(v.x, Device.HEIGHT - v.y);
	}

	private static Minimap minimap(IngameScreen s) {
		return (Minimap) field(IngameScreen.class, s, "minimap");
	}

	private static Object field(Class<?> c, Object o, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
