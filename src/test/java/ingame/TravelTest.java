package ingame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector3;

import control.Control;

import entities.hero.Hero;

import java.util.List;

import minimap.Minimap;
import minimap.TargetBeamerMinimap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import persistence.player.SaveManager;

import physics.MyContactListener;
import physics.Simulator;

import servicelocator.SL;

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
		Play.walkTo(d, 34.8f, 10);
		switchOn(d);
		assertTrue(SaveManager.isBeamerEnabled(CONSOLE_1_30));

		// The SectorChanger at the right edge leads to (2,30), where the hero runs in at its left
		// entrance.
		s = Play.walkOut(d, s, Play.Button.Right);
		assertSector(s, 2, 30);
		d.run(1.5f);
		Hero h = Play.hero();
		assertEquals(3.5f, h.getPosition().x, 0.5f);
		assertTrue(h.isOnGround());

		// Sector (2,30): its console at x=10.
		Play.walkTo(d, 9.8f, 10);
		switchOn(d);
		assertTrue(SaveManager.isBeamerEnabled(CONSOLE_2_30));

		// Its SectorChanger at the left edge leads back; the hero runs in at the right entrance
		// of (1,30), not at the spawnpoint.
		s = Play.walkOut(d, s, Play.Button.Left);
		assertSector(s, 1, 30);
		d.run(1.5f);
		assertEquals(58.5f, Play.hero().getPosition().x, 0.5f);
		assertTrue(Play.hero().isOnGround());

		// The beamer at x=38: the hero steps in and the target minimap opens.
		Play.walkTo(d, 38.3f, 10);
		Play.hold(d, Play.Button.B, 0.1f);
		for (int i = 0; i < 5 * 60 && minimap(s) == null; i++) {
			d.frame();
		}
		TargetBeamerMinimap m = (TargetBeamerMinimap) minimap(s);
		assertNotNull(m);

		// The first tap on (2,30) selects it, the second beams there.
		tapSector(d, m, 2, 30);
		tapSector(d, m, 2, 30);
		s = Play.nextScreen(d, s);
		assertSector(s, 2, 30);
		d.run(2f);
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

		// Control handed away, as beaming does, puts the hero in a trance; when it comes back he
		// leaves it, and the contact listener holds as many handlers as before.
		List<?> handlers = (List<?>) Play.field(MyContactListener.class, SL.get(Simulator.class).getContactListener(), "FFHandlers");
		int before = handlers.size();
		SL.get(Control.class).setControl(null);
		d.run(0.1f);
		SL.get(Control.class).setControl(Play.hero());
		d.run(0.1f);
		assertEquals(before, handlers.size());
	}

	/** Presses B at a console and waits for the switch to finish. */
	private static void switchOn(Device d) {
		Play.hold(d, Play.Button.B, 0.1f);
		d.run(1.2f);
	}

	private static void assertSector(IngameScreen s, int x, int y) {
		assertEquals(x, s.sd.x);
		assertEquals(y, s.sd.y);
	}

	/** Taps the middle of the sector where the minimap draws it. */
	private static void tapSector(Device d, Minimap m, int x, int y) {
		OrthographicCamera c = (OrthographicCamera) Play.field(Minimap.class, m, "minimapCamera");
		Vector3 v = c.project(new Vector3((x + 0.5f) * 36f, (y + 0.5f) * 36f, 0));
		assertTrue(v.x > 0 && v.x < Device.WIDTH && v.y > 0 && v.y < Device.HEIGHT);
		d.tap(v.x, Device.HEIGHT - v.y);
	}

	private static Minimap minimap(IngameScreen s) {
		return (Minimap) Play.field(IngameScreen.class, s, "minimap");
	}
}
