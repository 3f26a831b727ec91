package ingame;

import static org.junit.Assert.assertNotNull;

import I18n.I18nManager;

import android.view.MotionEvent;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

import control.Control;

import entities.EntityManager;
import entities.hero.Hero;

import hud.Dialog;
import hud.DialogQuestionMobile;
import hud.HUD;

import java.lang.reflect.Field;

import menu.MenuTaps;

import servicelocator.SL;

import stubs.Device;

/**
 * Plays the game as a user would: through the menus and the touch buttons of MobileControl; reads
 * the game's private state by reflection.
 */
public final class Play {
	public enum Button {
		Left, Right, A, B, Menu, Minimap
	}

	private Play() {
	}

	/** From the main menu, starts a new game in the first slot and waits for play. */
	public static IngameScreen newGame(Device d) {
		d.run(0.2f);
		MenuTaps.tap(d, I18nManager.getMenu("startHeader"));
		MenuTaps.tap(d, I18nManager.getMenu("newGame"));
		IngameScreen s = d.runUntil(IngameScreen.class);
		d.run(0.5f);
		return s;
	}

	public static Hero hero() {
		return SL.get(EntityManager.class).getFirst(Hero.class);
	}

	/** Where the button is drawn, in screen pixels with y down. */
	public static float[] where(Button b) {
		Control c = SL.get(Control.class);
		float size = (Float) field(c.getClass(), c, "buttonSize");
		// Screen y points down. The bottom row of buttons is centred at HEIGHT - size / 2, the top
		// row at size / 2.
		float low = Device.HEIGHT - size / 2, high = size / 2;
		// Left and Right sit bottom left, B and A bottom right, Menu top left, and Minimap top
		// right. For size 100, Right is at (150, HEIGHT - 50).
		switch (b) {
		case Left:
			return new float[] {size / 2, low};
		case Right:
			return new float[] {size * 1.5f, low};
		case B:
			return new float[] {Device.WIDTH - size * 1.5f, low};
		case A:
			return new float[] {Device.WIDTH - size / 2, low};
		case Menu:
			return new float[] {size / 2, high};
		default:
			return new float[] {Device.WIDTH - size / 2, high};
		}
	}

	/** Holds the button down for the given seconds of game time, then lets go. */
	public static void hold(Device d, Button b, float seconds) {
		float[] p = where(b);
		d.touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
		d.run(seconds);
		d.touch(MotionEvent.ACTION_UP, p[0], p[1]);
		// The extra 0.1 s lets the game act on the release before the next input.
		d.run(0.1f);
	}

	/**
	 * Holds Right or Left, as the hero needs, until he has passed x, has stopped (no headway in a
	 * tenth of a second) or the seconds are up; then lets go and lets him settle.
	 */
	public static void walkTo(Device d, float x, float seconds) {
		Hero h = hero();
		boolean right = h.getPosition().x < x;
		float[] p = where(right ? Button.Right : Button.Left);
		d.touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
		// Any comparison with NaN is false, so the first check can never stop the walk.
		float last = Float.NaN;
		for (int i = 0; i < seconds * 60 && (right ? h.getPosition().x < x : h.getPosition().x > x); i++) {
			d.frame();
			// Every sixth frame, a tenth of a second at 60 frames per second, the walk stops if x
			// has made no headway.
			if (i % 6 == 5) {
				float now = h.getPosition().x;
				if (right ? now <= last : now >= last) {
					break;
				}
				last = now;
			}
		}
		d.touch(MotionEvent.ACTION_UP, p[0], p[1]);
		d.run(0.3f);
	}

	/** Holds the button until the game leaves the screen (at most 15 s), then waits for the next sector. */
	public static IngameScreen walkOut(Device d, IngameScreen s, Button b) {
		float[] p = where(b);
		d.touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
		// At most 900 frames, that is 15 s at 60 frames per second.
		for (int i = 0; i < 15 * 60 && d.screen() == s; i++) {
			d.frame();
		}
		d.touch(MotionEvent.ACTION_UP, p[0], p[1]);
		return nextScreen(d, s);
	}

	/** Runs until the game has left the screen and shows the next IngameScreen, for at most 10 s. */
	public static IngameScreen nextScreen(Device d, IngameScreen s) {
		for (int i = 0; i < 10 * 60 && d.screen() == s; i++) {
			d.frame();
		}
		return d.runUntil(IngameScreen.class);
	}

	public static HUD hud(Device d) {
		return (HUD) field(IngameScreen.class, d.screen(), "hud");
	}

	/** The dialog on show, or null. */
	public static Dialog dialog(Device d) {
		return (Dialog) field(HUD.class, hud(d), "dialog");
	}

	/** The whole text of the dialog, revealed or not. */
	public static String text(Dialog g) {
		assertNotNull("no dialog", g);
		return (String) field(Dialog.class, g, "text");
	}

	/**
	 * Taps the middle of an answer where DialogQuestionMobile draws it (no avatar): yes on the
	 * right half of the screen, no on the left.
	 */
	public static void tapAnswer(Device d, boolean positive) {
		Dialog q = dialog(d);
		BitmapFont font = (BitmapFont) field(Dialog.class, q, "textFont");
		BitmapFont big = (BitmapFont) field(DialogQuestionMobile.class, q, "textFontBig");
		String answer = (String) field(DialogQuestionMobile.class, q, positive ? "positiveText" : "negativeText");
		int w = Device.WIDTH;
		// For w = 800: zoom = floor(884 / 100 + 1.4) = 10, bgWidth = 780, textWidth = 750. The
		// positive answer then starts at x = 550, the negative one at 200.
		int zoom = (int) Math.floor((w + 84) / 100f + 1.4f);
		float bgWidth = w - zoom * 2;
		float textWidth = bgWidth - zoom * 3;
		float bgHeight = font.getLineHeight() * 2 + zoom * 2;
		float textY = zoom + bgHeight - font.getLineHeight() - zoom - 10;
		// x is the left edge of the answer's text, so half its width is added below to hit the
		// middle.
		float x = positive ? textWidth - w / 4 : w / 4;
		// The answer's line runs from textY - big line height up to textY, counted up from the
		// bottom edge; screen y points down.
		d.tap(x + new GlyphLayout(big, answer).width / 2, Device.HEIGHT - (textY - big.getLineHeight() / 2));
	}

	/** The field that class c declares, made accessible. */
	public static Field declared(Class<?> c, String name) {
		try {
			// Only fields that c itself declares are found, so c must be the declaring class, not
			// a subclass.
			Field f = c.getDeclaredField(name);
			// Needed to read private fields.
			f.setAccessible(true);
			return f;
		} catch (NoSuchFieldException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The value of the field that class c declares, in the object o (null for a static field). */
	public static Object field(Class<?> c, Object o, String name) {
		try {
			return declared(c, name).get(o);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
