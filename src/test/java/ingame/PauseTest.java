/*
 * Plays through the touch controls and checks that both the pause menu and the view minimap freeze
 * play and then hand it back. The first test jumps, pauses mid-air, confirms that the hero stays
 * put, resumes to a normal landing and then exits to the main menu. The second copies standard
 * error into a buffer through Tee while the minimap is open, so any printed exception fails the
 * test, and then closes the minimap with its close button.
 */
package ingame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import I18n.I18nManager;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import control.Control;

import entities.hero.Hero;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import menu.IngameMenu;
import menu.MainmenuScreen;
import menu.MenuTaps;

import minimap.Minimap;
import minimap.ViewMinimap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import script.objects.DisableControlsSO;
import script.objects.EnableControlsSO;

import servicelocator.SL;

import stubs.Device;

@RunWith(RobolectricTestRunner.class)
public class PauseTest {
	@Test
	public void menuPausesMidJumpResumeGoesOnFromThereAndExitReachesTheMainMenu() {
		Device d = new Device();
		IngameScreen s = Play.newGame(d);
		Hero h = Play.hero();
		float ground = h.getPosition().y;

		Play.hold(d, Play.Button.A, 0.2f);
		Play.hold(d, Play.Button.Menu, 0.1f);
		assertNotNull(Play.field(IngameScreen.class, s, "menu"));
		// The position is taken after the menu has opened; 0.5 s later it must be unchanged to
		// within 0.001.
		float x = h.getPosition().x, y = h.getPosition().y;
		assertTrue(y > ground + 1);
		d.run(0.5f);
		assertEquals(x, h.getPosition().x, 0.001f);
		assertEquals(y, h.getPosition().y, 0.001f);

		MenuTaps.tap(d, button(s, I18nManager.getMenu("resume")));
		assertNull(Play.field(IngameScreen.class, s, "menu"));
		d.run(2f);
		assertEquals(ground, h.getPosition().y, 0.1f);
		assertTrue(h.isOnGround());
		Play.hold(d, Play.Button.Right, 0.5f);
		assertTrue(h.getPosition().x > x + 1);

		Play.hold(d, Play.Button.Menu, 0.1f);
		MenuTaps.tap(d, button(s, I18nManager.getMenu("exitToMainMenu")));
		d.runUntil(MainmenuScreen.class);
		assertTrue(d.screen() instanceof MainmenuScreen);
	}

	@Test
	public void minimapPausesOverTheVisitedSectorAndItsCloseButtonReturnsToPlay() {
		Device d = new Device();
		IngameScreen s = Play.newGame(d);
		Hero h = Play.hero();
		float x = h.getPosition().x;

		// Drawing errors are caught and printed by the screen, so the minimap's frames are read
		// from the error stream: a missing region or font shows up there.
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// An autoflushing PrintStream over a Tee, so every byte still reaches the real stderr and
		// is also kept in printed.
		System.setErr(new PrintStream(new Tee(err, printed), true));
		Minimap m;
		try {
			// While a script has the controls disabled, a tap on the hidden button opens nothing.
			SL.get(Control.class).actOn(new DisableControlsSO());
			Play.hold(d, Play.Button.Minimap, 0.1f);
			assertNull(Play.field(IngameScreen.class, s, "minimap"));
			SL.get(Control.class).actOn(new EnableControlsSO());

			Play.hold(d, Play.Button.Minimap, 0.1f);
			m = (Minimap) Play.field(IngameScreen.class, s, "minimap");
			assertTrue(m instanceof ViewMinimap);
			Play.hold(d, Play.Button.Right, 0.5f);
		} finally {
			// Restored in finally, so that a failed assertion inside the block does not leave
			// stderr redirected for later tests.
			System.setErr(err);
		}
		String text = printed.toString();
		// The first 1000 characters serve as the failure message, which keeps it short.
		assertFalse(text.substring(0, Math.min(text.length(), 1000)), text.contains("Exception"));
		// Holding Right while the minimap was open did not move the hero.
		assertEquals(x, h.getPosition().x, 0.001f);
		List<?> reps = (List<?>) Play.field(Minimap.class, m, "reps");
		assertEquals(1, reps.size());
		// There is one rep for the one visited sector; its sd field is declared on the superclass
		// of the rep's class, so Play.field is given that superclass.
		assertEquals(s.sd, Play.field(reps.get(0).getClass().getSuperclass(), reps.get(0), "sd"));

		// The close button is drawn in the top right corner, 20 px in from both edges.
		float size = (Float) Play.field(Minimap.class, m, "closeButtonSize") - 20;
		d.tap(Device.WIDTH - 20 - size / 2, 20 + size / 2);
		assertNull(Play.field(IngameScreen.class, s, "minimap"));
		Play.hold(d, Play.Button.Right, 0.5f);
		assertTrue(h.getPosition().x > x + 1);
	}

	private static TextButton button(IngameScreen s, String text) {
		// Reaches the menu's stage by reflection and searches its root for the button with the
		// given text.
		Stage stage = (Stage) Play.field(IngameMenu.class, Play.field(IngameScreen.class, s, "menu"), "stage");
		return MenuTaps.button(stage.getRoot(), text);
	}

	private static final class Tee extends OutputStream {
		private final OutputStream a, b;

		Tee(OutputStream a, OutputStream b) {
			this.a = a;
			this.b = b;
		}

		@Override
		public void write(int c) throws java.io.IOException {
			// Each byte goes to a first, then to b.
			a.write(c);
			b.write(c);
		}
	}
}
