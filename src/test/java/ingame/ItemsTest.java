package ingame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import I18n.I18nManager;

import entities.Key;

import hud.Dialog;
import hud.DialogQuestionMobile;
import hud.HUD;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import persistence.player.SaveManager;

import stubs.Device;

@RunWith(RobolectricTestRunner.class)
public class ItemsTest {
	@Test
	public void theDiamondKeyAndSignAreCollectedIntoTheSaveAndTheKeyOpensTheGate() {
		Device d = new Device();
		IngameScreen s = Play.newGame(d);
		assertEquals(0, SaveManager.getMoney());

		// From x=10 past the diamond (17), the key (20) and the sign (23).
		Play.hold(d, Play.Button.Right, 2.2f);
		assertTrue(SaveManager.isDiamondCollected(5001));
		assertEquals(1, SaveManager.getNumKeys(Key.KeyData.Type.Normal));
		assertTrue(SaveManager.isSignCollected(0));
		// The sign was the last spawnpoint the hero passed.
		assertEquals(5003, SaveManager.getSpawnpoint());

		// What the minimap counters read comes back from the saved file.
		SaveManager.reload();
		// The collected diamond shows up as money 1, in memory and after the reload.
		assertEquals(1, SaveManager.getMoney());
		assertEquals(1, SaveManager.getNumKeys(Key.KeyData.Type.Normal));
		assertTrue(SaveManager.isSignCollected(0));

		// On to (2,30), where the closed gate at x=50 stops the hero. The hero jumps the slope at
		// x=40 (running up it, he stalls on it).
		Play.walkTo(d, 38.5f, 10);
		Play.hold(d, Play.Button.A, 0.2f);
		// walkOut returns the next sector's screen. The old screen must not be used after this.
		s = Play.walkOut(d, s, Play.Button.Right);
		assertEquals(2, s.sd.x);
		d.run(1f);
		Play.walkTo(d, 50f, 10);
		float x = Play.hero().getPosition().x;
		// The hero's centre stops 0.84 short of x = 50, at about 49.16.
		assertEquals(50 - 0.4f - 0.44f, x, 0.1f);

		// B spends the key, and the gate opens and stays open in the save.
		Play.hold(d, Play.Button.B, 0.1f);
		d.run(3.5f);
		assertTrue(SaveManager.isKeyGateOpened(5005));
		assertEquals(0, SaveManager.getNumKeys(Key.KeyData.Type.Normal));
		SaveManager.reload();
		assertTrue(SaveManager.isKeyGateOpened(5005));
		assertEquals(0, SaveManager.getNumKeys(Key.KeyData.Type.Normal));
		Play.hold(d, Play.Button.Right, 0.5f);
		assertTrue(Play.hero().getPosition().x > 51);
	}

	@Test
	public void hankTalksAndTheAnswerPicksTheBranch() {
		Device d = new Device();
		Play.newGame(d);
		Play.hold(d, Play.Button.Right, 2.5f);
		d.run(0.3f);

		// No: Hank says goodbye.
		talk(d);
		Play.tapAnswer(d, false);
		d.run(0.3f);
		assertEquals(I18nManager.getDialog("itemsHankBye"), Play.text(Play.dialog(d)));
		continueDialog(d);
		// With no dialog left, controls go back to the hero.
		assertTrue(Play.dialog(d) == null);

		// Yes: Hank tells about the gate. The hero talked from 2 tiles off, out of reach, so he
		// steps back to Hank first.
		Play.hold(d, Play.Button.Right, 0.15f);
		talk(d);
		Play.tapAnswer(d, true);
		d.run(0.3f);
		assertEquals(I18nManager.getDialog("itemsHankGate"), Play.text(Play.dialog(d)));
		continueDialog(d);
		assertTrue(Play.dialog(d) == null);

		// Controls are back: the hero runs on.
		float x = Play.hero().getPosition().x;
		Play.hold(d, Play.Button.Right, 0.5f);
		assertTrue(Play.hero().getPosition().x > x + 1);
	}

	/** Reads Hank with B, waits for the greeting, continues it and waits for the question. */
	private static void talk(Device d) {
		Play.hold(d, Play.Button.B, 0.1f);
		d.run(1f);
		Dialog g = Play.dialog(d);
		assertEquals(I18nManager.getDialog("itemsHankHello"), Play.text(g));
		// Hank's speech bubble shows with the greeting.
		assertEquals(1, ((List<?>) Play.field(HUD.class, Play.hud(d), "bubbles")).size());
		continueDialog(d);
		d.run(0.2f);
		assertTrue(Play.dialog(d) instanceof DialogQuestionMobile);
		assertEquals(I18nManager.getDialog("itemsHankAsk"), Play.text(Play.dialog(d)));
	}

	/**
	 * Waits until the text is fully shown (a tap before that only reveals the rest), then taps the
	 * middle of the screen, away from the control buttons.
	 */
	private static void continueDialog(Device d) {
		Dialog g = Play.dialog(d);
		// Gives up after 180 frames and taps anyway. The tap then only reveals the rest of the
		// text.
		for (int i = 0; i < 180 && (int) Play.field(Dialog.class, g, "textRevealedCount") < Play.text(g).length() + 2; i++) {
			d.frame();
		}
		// The middle of the screen hits none of the control buttons.
		d.tap(Device.WIDTH / 2f, Device.HEIGHT / 2f);
		d.run(0.3f);
	}
}
