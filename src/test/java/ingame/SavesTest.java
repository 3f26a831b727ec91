/*
 * Checks that touching the checkpoint writes it to the first slot's save file, and that Continue,
 * deleting the slot and respawning after a death each act on what was saved. Each test starts a
 * new game from the main menu and walks past x = 13. exitToMainMenu leaves through the pause menu,
 * finding its exit button by reflection.
 */
package ingame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import I18n.I18nManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import entities.hero.Hero;

import menu.IngameMenu;
import menu.MainmenuScreen;
import menu.MenuTaps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;

/** The checkpoint at x=13 (sid 2001) and the spikes at x=3..5 of sector (1,30); the hero starts at x=10. */
@RunWith(RobolectricTestRunner.class)
public class SavesTest {
	/**
	 * The first slot's save, read from external storage to check what was written.
	 */
	private static final String SAVEGAME = "sg0_v1.xml";

	@Test
	public void continueLoadsTheSavedSectorAtTheCheckpointTheHeroTouched() {
		Device d = new Device();
		Play.newGame(d);
		Play.walkTo(d, 13.3f, 5);
		// Walking to 13.3 passes the checkpoint, and its sid is written to the file as the
		// spawnpoint.
		assertTrue(Gdx.files.external(SAVEGAME).readString().contains("spawnpoint=\"2001\""));
		exitToMainMenu(d);

		MenuTaps.tap(d, I18nManager.getMenu("startHeader"));
		MenuTaps.tap(d, I18nManager.getMenu("continue"));
		IngameScreen s = d.runUntil(IngameScreen.class);
		d.run(0.5f);
		Hero h = Play.hero();
		// Continue reopens sector (1,30) with the hero at the checkpoint's x = 13 rather than at
		// the start, x = 10.
		assertEquals(1, s.sd.x);
		assertEquals(30, s.sd.y);
		assertEquals(13f, h.getPosition().x, 0.1f);
		assertTrue(h.isOnGround());
	}

	@Test
	public void deletingASlotMakesItANewGameAgain() {
		Device d = new Device();
		Play.newGame(d);
		Play.walkTo(d, 13.3f, 5);
		exitToMainMenu(d);

		MenuTaps.tap(d, I18nManager.getMenu("startHeader"));
		assertEquals(I18nManager.getMenu("continue"), MenuTaps.buttons(d).get(0).getText().toString());
		// X deletes the slot; after that no X button is left and the first button reads newGame
		// again.
		MenuTaps.tap(d, "X");
		assertFalse(Gdx.files.external(SAVEGAME).exists());
		assertEquals(I18nManager.getMenu("newGame"), MenuTaps.buttons(d).get(0).getText().toString());
		for (TextButton b : MenuTaps.buttons(d)) {
			assertFalse(b.getText().toString().equals("X"));
		}

		MenuTaps.tap(d, I18nManager.getMenu("newGame"));
		d.runUntil(IngameScreen.class);
		d.run(0.5f);
		// The new game starts at x = 10, not at the checkpoint of the deleted save.
		assertEquals(10f, Play.hero().getPosition().x, 0.1f);
	}

	@Test
	public void aHeroWhoFallsOnTheSpikesRespawnsAtTheCheckpoint() {
		Device d = new Device();
		IngameScreen first = Play.newGame(d);
		Play.walkTo(d, 13.3f, 5);
		Hero h = Play.hero();
		// Walks back left to 4.5, above the spikes at 3..5.
		Play.walkTo(d, 4.5f, 5);
		// jump and come down on the spikes
		Play.hold(d, Play.Button.A, 0.2f);
		d.run(0.8f);
		assertTrue(h.isDying());

		// Allows up to 600 frames for the dying hero's screen to be replaced.
		for (int i = 0; i < 10 * 60 && d.screen() == first; i++) {
			d.frame();
		}
		IngameScreen second = d.runUntil(IngameScreen.class);
		d.run(0.5f);
		// A new IngameScreen, with the hero at the checkpoint rather than at the start.
		assertNotSame(first, second);
		assertEquals(13f, Play.hero().getPosition().x, 0.1f);
		assertTrue(Play.hero().isOnGround());
	}

	/** Opens the pause menu with the top-left Menu button and taps its exit button. */
	private static void exitToMainMenu(Device d) {
		Play.hold(d, Play.Button.Menu, 0.1f);
		d.run(0.1f);
		// The exit button is searched for in the menu's window group.
		Group window = (Group) Play.field(IngameMenu.class, Play.field(IngameScreen.class, d.screen(), "menu"), "window");
		MenuTaps.tap(d, MenuTaps.button(window, I18nManager.getMenu("exitToMainMenu")));
		d.runUntil(MainmenuScreen.class);
		d.run(0.2f);
	}
}
