package ingame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import I18n.I18nManager;

import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import entities.hero.Hero;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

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
	private static final String SAVEGAME = "sg0_v1.xml";

	@Test
	public void continueLoadsTheSavedSectorAtTheCheckpointTheHeroTouched() {
		Device d = new Device();
		Play.newGame(d);
		runTo(d, 13.3f);
		assertTrue(Gdx.files.external(SAVEGAME).readString().contains("spawnpoint=\"2001\""));
		exitToMainMenu(d);

		MenuTaps.tap(d, I18nManager.getMenu("startHeader"));
		MenuTaps.tap(d, I18nManager.getMenu("continue"));
		IngameScreen s = d.runUntil(IngameScreen.class);
		d.run(0.5f);
		Hero h = Play.hero();
		System.out.println("continued at " + h.getPosition());
		assertEquals(1, s.sd.x);
		assertEquals(30, s.sd.y);
		assertEquals(13f, h.getPosition().x, 0.1f);
		assertTrue(h.isOnGround());
	}

	@Test
	public void deletingASlotMakesItANewGameAgain() {
		Device d = new Device();
		Play.newGame(d);
		runTo(d, 13.3f);
		exitToMainMenu(d);

		MenuTaps.tap(d, I18nManager.getMenu("startHeader"));
		assertEquals(I18nManager.getMenu("continue"), MenuTaps.buttons(d).get(0).getText().toString());
		MenuTaps.tap(d, "X");
		assertFalse(Gdx.files.external(SAVEGAME).exists());
		assertEquals(I18nManager.getMenu("newGame"), MenuTaps.buttons(d).get(0).getText().toString());
		for (TextButton b : MenuTaps.buttons(d)) {
			assertFalse(b.getText().toString().equals("X"));
		}

		MenuTaps.tap(d, I18nManager.getMenu("newGame"));
		d.runUntil(IngameScreen.class);
		d.run(0.5f);
		System.out.println("new game at " + Play.hero().getPosition());
		assertEquals(10f, Play.hero().getPosition().x, 0.1f);
	}

	@Test
	public void aHeroWhoFallsOnTheSpikesRespawnsAtTheCheckpoint() {
		Device d = new Device();
		IngameScreen first = Play.newGame(d);
		runTo(d, 13.3f);
		Hero h = Play.hero();
		runTo(d, 4.5f);
		// jump and come down on the spikes
		Play.hold(d, Play.Button.A, 0.2f);
		d.run(0.8f);
		System.out.println("came down at " + h.getPosition());
		assertTrue(h.isDying());

		for (int i = 0; i < 10 * 60 && d.screen() == first; i++) {
			d.frame();
		}
		IngameScreen second = d.runUntil(IngameScreen.class);
		d.run(0.5f);
		System.out.println("respawned at " + Play.hero().getPosition());
		assertNotSame(first, second);
		assertEquals(13f, Play.hero().getPosition().x, 0.1f);
		assertTrue(Play.hero().isOnGround());
	}

	/** Holds Right or Left, as the hero needs, until he has passed x (at most 5 s), then lets go. */
	private static void runTo(Device d, float x) {
		Hero h = Play.hero();
		boolean right = h.getPosition().x < x;
		float[] p = Play.where(right ? Play.Button.Right : Play.Button.Left);
		d.touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
		for (int i = 0; i < 5 * 60 && (h.getPosition().x < x) == right; i++) {
			d.frame();
		}
		d.touch(MotionEvent.ACTION_UP, p[0], p[1]);
		d.run(0.2f);
		System.out.println("ran to " + h.getPosition());
	}

	/** Opens the pause menu with the top-left Menu button and taps its exit button. */
	private static void exitToMainMenu(Device d) {
		Play.hold(d, Play.Button.Menu, 0.1f);
		d.run(0.1f);
		for (TextButton b : buttons(pauseMenu(d))) {
			if (b.getText().toString().equals(I18nManager.getMenu("exitToMainMenu"))) {
				MenuTaps.tap(d, b);
			}
		}
		d.runUntil(MainmenuScreen.class);
		d.run(0.2f);
	}

	private static Group pauseMenu(Device d) {
		try {
			Field m = IngameScreen.class.getDeclaredField("menu");
			m.setAccessible(true);
			Field w = IngameMenu.class.getDeclaredField("window");
			w.setAccessible(true);
			return (Group) w.get(m.get(d.screen()));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<TextButton> buttons(Group g) {
		List<TextButton> l = new ArrayList<>();
		for (Actor a : g.getChildren()) {
			if (a instanceof TextButton) {
				l.add((TextButton) a);
			} else if (a instanceof Group) {
				l.addAll(buttons((Group) a));
			}
		}
		return l;
	}
}
