package ingame;

import I18n.I18nManager;

import android.view.MotionEvent;

import control.Control;

import entities.EntityManager;
import entities.hero.Hero;

import java.lang.reflect.Field;

import menu.MenuTaps;

import servicelocator.SL;

import stubs.Device;

/** Plays the game as a user would: through the menus and the touch buttons of MobileControl. */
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
		float size;
		try {
			Field f = SL.get(Control.class).getClass().getDeclaredField("buttonSize");
			f.setAccessible(true);
			size = f.getFloat(SL.get(Control.class));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		float low = Device.HEIGHT - size / 2, high = size / 2;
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
		d.run(0.1f);
	}
}
