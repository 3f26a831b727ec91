package iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import I18n.I18nManager;

import android.view.MotionEvent;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.pay.android.IAP;

import entities.hero.Hero;

import hud.Dialog;
import hud.DialogQuestionMobile;
import hud.HUD;

import ingame.IngameScreen;
import ingame.Play;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;

/** The coffee machine at x=31 of sector (1,30) asks for a coffee and has the store sell it. */
@RunWith(RobolectricTestRunner.class)
public class CoffeeTest {
	@Before
	@After
	public void storeAnswersNotPaid() {
		IAP.reset();
	}

	@Test
	public void coffeeNotPaidForTakesTheNoBranch() {
		Device d = new Device();
		askForCoffee(d);

		assertEquals(Collections.singletonList("buy_coffee_v1"), IAP.asked());
		assertEquals(I18nManager.getDialog("coffeeNotBought"), text(dialog(d)));

		// The answer closes with two taps (the first shows the whole text); then the hero walks again.
		d.tap(400, 240);
		d.tap(400, 240);
		d.run(0.2f);
		assertFalse(hud(d).isSHowingDialog());
		float x = Play.hero().getPosition().x;
		Play.hold(d, Play.Button.Left, 0.5f);
		assertTrue(Play.hero().getPosition().x < x - 1);
	}

	@Test
	public void coffeePaidForTakesTheYesBranch() {
		IAP.answerPaid(true);
		Device d = new Device();
		askForCoffee(d);

		assertEquals(Collections.singletonList("buy_coffee_v1"), IAP.asked());
		assertEquals(I18nManager.getDialog("coffeeBought"), text(dialog(d)));
	}

	/** New game, walk right to the machine, act on it with B and answer its question yes. */
	private static void askForCoffee(Device d) {
		Play.newGame(d);
		Hero h = Play.hero();
		float[] right = Play.where(Play.Button.Right);
		d.touch(MotionEvent.ACTION_DOWN, right[0], right[1]);
		for (int i = 0; i < 6 * 60 && h.getPosition().x < 29.5f; i++) {
			d.frame();
		}
		d.touch(MotionEvent.ACTION_UP, right[0], right[1]);
		d.run(0.3f);
		System.out.println("hero at " + h.getPosition());

		Play.hold(d, Play.Button.B, 0.1f);
		for (int i = 0; i < 3 * 60 && !(dialog(d) instanceof DialogQuestionMobile); i++) {
			d.frame();
		}
		Dialog q = dialog(d);
		assertTrue("question shown: " + q, q instanceof DialogQuestionMobile);
		assertEquals(I18nManager.getDialog("coffeeQuestion"), text(q));
		System.out.println("hero talks at " + h.getPosition());

		float[] yes = whereYes((DialogQuestionMobile) q);
		d.tap(yes[0], yes[1]);
		for (int i = 0; i < 60 && dialog(d) == q; i++) {
			d.frame();
		}
	}

	/**
	 * Where DialogQuestionMobile draws its positive answer (no avatar), in screen pixels with y
	 * down: the middle of the answer's text.
	 */
	private static float[] whereYes(DialogQuestionMobile q) {
		BitmapFont textFont = (BitmapFont) field(Dialog.class, q, "textFont");
		BitmapFont big = (BitmapFont) field(DialogQuestionMobile.class, q, "textFontBig");
		String positive = (String) field(DialogQuestionMobile.class, q, "positiveText");
		int w = Device.WIDTH;
		int zoomfactor = (int) Math.floor((w + 84) / 100f + 1.4f);
		float bgWidth = w - zoomfactor * 2;
		float bgHeight = textFont.getLineHeight() * 2 + zoomfactor * 2;
		float textYOffset = zoomfactor + bgHeight - textFont.getLineHeight() - zoomfactor - 10;
		float textWidth = bgWidth - zoomfactor * 3;
		float x = textWidth - w / 4 + new GlyphLayout(big, positive).width / 2;
		float yUp = textYOffset - big.getLineHeight() / 2;
		return new float[] {x, Device.HEIGHT - yUp};
	}

	private static HUD hud(Device d) {
		return (HUD) field(IngameScreen.class, d.screen(), "hud");
	}

	private static Dialog dialog(Device d) {
		return (Dialog) field(HUD.class, hud(d), "dialog");
	}

	private static String text(Dialog dialog) {
		return dialog == null ? null : (String) field(Dialog.class, dialog, "text");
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
