/*
 * Drives each main-menu entry on a stubbed Device by tapping buttons that MenuTaps finds by their
 * shown text, then checks the next screen and what that screen wrote or applied. Expected texts
 * come from I18nManager.getMenu, so a missing bundle key shows up as text starting with
 * "[REPLACE]". The slot test seeds a savegame in external storage. The options test moves sliders
 * with a simulated drag and reads the static volume fields through Play.field, with a null object.
 * A second Device stands in for the next launch.
 */
package menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import I18n.I18nManager;

import android.view.KeyEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import control.Control;

import entities.hero.Hero;

import ingame.Play;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import music.MusicManager;
import music.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import servicelocator.SL;

import stubs.Device;

@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
	/**
	 * A minimal savegame with zero counters and empty lists; written as sg2_v1.xml, it makes the
	 * third slot show as occupied.
	 */
	private static final String SAVEGAME = "<savegame spawnpoint=\"0\" spawnBX=\"0\" spawnBY=\"0\" collectedMoney=\"0\""
			+ " boomerangFound=\"false\" umbrellaFound=\"false\"><signs/><finishedScripts/><collectedItems/></savegame>";

	private static String menu(String key) {
		return I18nManager.getMenu(key);
	}

	private static List<String> buttonTexts(Device d) {
		List<String> l = new ArrayList<>();
		for (TextButton b : MenuTaps.buttons(d)) {
			l.add(b.getText().toString());
		}
		return l;
	}

	/** No text on the screen is a menu key missing from the bundle. */
	private static void assertNoMissingKeys(Device d) {
		for (String t : MenuTaps.texts(d)) {
			assertFalse(t, t.startsWith("[REPLACE]"));
		}
	}

	/**
	 * The 0.2 s run lets the launcher bring up its first screen before anything is tapped.
	 */
	private static Device startAtMainMenu() {
		Device d = new Device();
		d.run(0.2f);
		assertTrue(d.screen() instanceof MainmenuScreen);
		return d;
	}

	@Test
	public void startShowsFourSlotsAndXDeletesAnOccupiedOne() {
		Device d = startAtMainMenu();
		// The file is written before Start is tapped, so the slot screen finds it when it is
		// opened.
		Gdx.files.external("sg2_v1.xml").writeString(SAVEGAME, false);

		MenuTaps.tap(d, menu("startHeader"));
		assertTrue(d.screen() instanceof SlotSelectScreen);
		assertNoMissingKeys(d);
		// The slots are listed from the top: the occupied third slot shows Continue followed by
		// its X button, and the list ends with Back.
		assertEquals(Arrays.asList(menu("newGame"), menu("newGame"), menu("continue"), "X", menu("newGame"), menu("back")),
				buttonTexts(d));

		// "X" is the only delete button here; afterwards the file is gone and all four slots read
		// New Game again.
		MenuTaps.tap(d, "X");
		assertFalse(Gdx.files.external("sg2_v1.xml").exists());
		assertEquals(Arrays.asList(menu("newGame"), menu("newGame"), menu("newGame"), menu("newGame"), menu("back")),
				buttonTexts(d));

		MenuTaps.tap(d, menu("back"));
		assertTrue(d.screen() instanceof MainmenuScreen);
	}

	@Test
	public void optionsSaveAppliesTheSlidersAndTheNextStartReadsThemBack() {
		Device d = startAtMainMenu();
		MenuTaps.tap(d, menu("optionsHeader"));
		assertTrue(d.screen() instanceof AndroidOptionsScreen);
		assertNoMissingKeys(d);
		List<Slider> s = MenuTaps.sliders(d);
		// sound, music, button width: the defaults
		assertEquals(1f, s.get(0).getValue(), 0.001f);
		assertEquals(1f, s.get(1).getValue(), 0.001f);
		assertEquals(2.5f, s.get(2).getValue(), 0.001f);

		// Back forgets a moved slider.
		MenuTaps.drag(d, s.get(0), 0.2f);
		assertEquals(0.2f, s.get(0).getValue(), 0.001f);
		MenuTaps.tap(d, menu("back"));
		assertTrue(d.screen() instanceof MainmenuScreen);
		// Back writes no settings.xml, and the static sound volume stays at its default of 1.
		assertFalse(Gdx.files.external("settings.xml").exists());
		assertEquals(1f, (Float) Play.field(SoundManager.class, null, "soundVolume"), 0.001f);

		MenuTaps.tap(d, menu("optionsHeader"));
		s = MenuTaps.sliders(d);
		assertEquals(1f, s.get(0).getValue(), 0.001f);
		MenuTaps.drag(d, s.get(0), 0.35f);
		MenuTaps.drag(d, s.get(1), 0.6f);
		MenuTaps.drag(d, s.get(2), 1f);
		// The labels follow the knobs: 0.35 shows as "35%", 0.6 as "60%", and a button width of 1
		// as "1.0 cm".
		assertTrue(MenuTaps.texts(d).containsAll(Arrays.asList("35%", "60%", "1.0 cm")));
		MenuTaps.tap(d, menu("save"));
		assertTrue(d.screen() instanceof MainmenuScreen);
		assertTrue(Gdx.files.external("settings.xml").exists());
		assertEquals(0.35f, (Float) Play.field(SoundManager.class, null, "soundVolume"), 0.001f);
		assertEquals(0.6f, (Float) Play.field(MusicManager.class, null, "musicVolume"), 0.001f);

		// The next start: a fresh process has full volumes until it reads settings.xml.
		SoundManager.setSoundVolume(1f);
		MusicManager.setMusicVolume(1f);
		Device d2 = startAtMainMenu();
		assertEquals(0.35f, (Float) Play.field(SoundManager.class, null, "soundVolume"), 0.001f);
		assertEquals(0.6f, (Float) Play.field(MusicManager.class, null, "musicVolume"), 0.001f);
		MenuTaps.tap(d2, menu("optionsHeader"));
		s = MenuTaps.sliders(d2);
		assertEquals(0.35f, s.get(0).getValue(), 0.001f);
		assertEquals(0.6f, s.get(1).getValue(), 0.001f);
		assertEquals(1f, s.get(2).getValue(), 0.001f);
		MenuTaps.tap(d2, menu("back"));

		// The control buttons are 1 cm wide now, and the hero runs when that narrower button is held.
		Play.newGame(d2);
		Control c = SL.get(Control.class);
		// A button width of 1 cm should equal the screen's pixels per centimetre, within half a
		// pixel.
		assertEquals(Gdx.graphics.getPpcX(), (Float) Play.field(c.getClass(), c, "buttonSize"), 0.5f);
		Hero h = Play.hero();
		float x = h.getPosition().x;
		// Holding Right for 0.5 s must move the hero more than one unit, so the narrower button is
		// still found under the held point.
		Play.hold(d2, Play.Button.Right, 0.5f);
		assertTrue(h.getPosition().x > x + 1);
	}

	@Test
	public void creditsShowsTheCreditsAndGoesBack() {
		Device d = startAtMainMenu();
		MenuTaps.tap(d, menu("creditsHeader"));
		assertTrue(d.screen() instanceof CreditsScreen);
		assertNoMissingKeys(d);
		assertTrue(MenuTaps.texts(d).containsAll(
				Arrays.asList(menu("creditsHeader"), menu("implementationHeader"), menu("musicSoundHeader"))));

		MenuTaps.tap(d, menu("back"));
		assertTrue(d.screen() instanceof MainmenuScreen);
	}

	@Test
	public void exitEndsTheApp() {
		Device d = startAtMainMenu();
		MenuTaps.tap(d, menu("exitHeader"));
		// Exit leaves no screen at all and asks the activity to finish.
		assertNull(d.screen());
		assertTrue(d.activity.isFinishing());
	}

	@Test
	public void androidBackKeyGoesBackToTheMainMenuAndKeepsIt() {
		Device d = startAtMainMenu();
		Object main = d.screen();
		// On the main menu, Back keeps the very same screen instance rather than building a new
		// one.
		d.press(KeyEvent.KEYCODE_BACK);
		assertSame(main, d.screen());

		for (String header : Arrays.asList("startHeader", "optionsHeader", "creditsHeader")) {
			MenuTaps.tap(d, menu(header));
			assertFalse(header, d.screen() instanceof MainmenuScreen);
			d.press(KeyEvent.KEYCODE_BACK);
			assertTrue(header, d.screen() instanceof MainmenuScreen);
		}
	}

	@Test
	public void aMissingMenuKeyShowsItsIdMarked() {
		startAtMainMenu();
		// A missing key comes back as its id with the "[REPLACE]" prefix, which
		// assertNoMissingKeys looks for.
		assertEquals("[REPLACE]noSuchKey", I18nManager.getMenu("noSuchKey"));
	}
}
