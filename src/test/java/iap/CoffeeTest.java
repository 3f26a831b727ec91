package iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import I18n.I18nManager;

import com.badlogic.gdx.pay.android.IAP;

import hud.Dialog;
import hud.DialogQuestionMobile;

import ingame.Play;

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
	/**
	 * Runs both before and after each test, so the paid answer set by one test never reaches the
	 * next one.
	 */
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
		assertEquals(I18nManager.getDialog("coffeeNotBought"), Play.text(Play.dialog(d)));

		// The answer closes with two taps (the first shows the whole text); then the hero walks again.
		d.tap(400, 240);
		d.tap(400, 240);
		d.run(0.2f);
		assertFalse(Play.hud(d).isSHowingDialog());
		float x = Play.hero().getPosition().x;
		Play.hold(d, Play.Button.Left, 0.5f);
		assertTrue(Play.hero().getPosition().x < x - 1);
	}

	@Test
	public void coffeePaidForTakesTheYesBranch() {
		// The store's answer must be set before the game starts and the coffee is asked for.
		IAP.answerPaid(true);
		Device d = new Device();
		askForCoffee(d);

		assertEquals(Collections.singletonList("buy_coffee_v1"), IAP.asked());
		assertEquals(I18nManager.getDialog("coffeeBought"), Play.text(Play.dialog(d)));
	}

	/** New game, walk right to the machine, act on it with B and answer its question yes. */
	private static void askForCoffee(Device d) {
		Play.newGame(d);
		Play.walkTo(d, 29.5f, 6);

		Play.hold(d, Play.Button.B, 0.1f);
		// Waits at most 180 frames for the question, then fails with the dialog it found.
		for (int i = 0; i < 3 * 60 && !(Play.dialog(d) instanceof DialogQuestionMobile); i++) {
			d.frame();
		}
		Dialog q = Play.dialog(d);
		assertTrue("question shown: " + q, q instanceof DialogQuestionMobile);
		assertEquals(I18nManager.getDialog("coffeeQuestion"), Play.text(q));

		Play.tapAnswer(d, true);
		// Waits at most 60 frames for the question to give way to the answer's dialog.
		for (int i = 0; i < 60 && Play.dialog(d) == q; i++) {
			d.frame();
		}
	}
}
