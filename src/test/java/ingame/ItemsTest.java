package ingame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import I18n.I18nManager;

import android.view.MotionEvent;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import entities.Key;

import hud.Dialog;
import hud.DialogQuestionMobile;
import hud.HUD;

import java.lang.reflect.Field;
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
		System.out.println("hero at " + Play.hero().getPosition());
		assertTrue(SaveManager.isDiamondCollected(5001));
		assertEquals(1, SaveManager.getNumKeys(Key.KeyData.Type.Normal));
		assertTrue(SaveManager.isSignCollected(0));
		// The sign was the last spawnpoint the hero passed.
		assertEquals(5003, SaveManager.getSpawnpoint());

		// What the minimap counters read comes back from the saved file.
		SaveManager.reload();
		assertEquals(1, SaveManager.getMoney());
		assertEquals(1, SaveManager.getNumKeys(Key.KeyData.Type.Normal));
		assertTrue(SaveManager.isSignCollected(0));

		// On to (2,30), where the closed gate at x=50 stops the hero. The hero jumps the slope at
		// x=40 (running up it, he stalls on it).
		walkUntil(d, 38.5f);
		Play.hold(d, Play.Button.A, 0.2f);
		s = walkOut(d, s);
		assertEquals(2, s.sd.x);
		d.run(1f);
		walkUntil(d, 50f);
		float x = Play.hero().getPosition().x;
		System.out.println("stopped at " + Play.hero().getPosition());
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
		System.out.println("passed to " + Play.hero().getPosition());
		assertTrue(Play.hero().getPosition().x > 51);
	}

	@Test
	public void hankTalksAndTheAnswerPicksTheBranch() {
		Device d = new Device();
		IngameScreen s = Play.newGame(d);
		Play.hold(d, Play.Button.Right, 2.5f);
		d.run(0.3f);

		// No: Hank says goodbye.
		talk(d, s);
		tapAnswer(d, s, false);
		assertEquals(I18nManager.getDialog("itemsHankBye"), text(dialog(s)));
		continueDialog(d, s);
		assertTrue(dialog(s) == null);

		// Yes: Hank tells about the gate. The hero talked from 2 tiles off, out of reach, so he
		// steps back to Hank first.
		Play.hold(d, Play.Button.Right, 0.15f);
		talk(d, s);
		tapAnswer(d, s, true);
		assertEquals(I18nManager.getDialog("itemsHankGate"), text(dialog(s)));
		continueDialog(d, s);
		assertTrue(dialog(s) == null);

		// Controls are back: the hero runs on.
		float x = Play.hero().getPosition().x;
		Play.hold(d, Play.Button.Right, 0.5f);
		assertTrue(Play.hero().getPosition().x > x + 1);
	}

	/** Reads Hank with B, waits for the greeting, continues it and waits for the question. */
	private static void talk(Device d, IngameScreen s) {
		Play.hold(d, Play.Button.B, 0.1f);
		d.run(1f);
		Dialog g = dialog(s);
		assertEquals(I18nManager.getDialog("itemsHankHello"), text(g));
		// Hank's speech bubble shows with the greeting.
		assertEquals(1, bubbles(s));
		continueDialog(d, s);
		d.run(0.2f);
		assertTrue(dialog(s) instanceof DialogQuestionMobile);
		assertEquals(I18nManager.getDialog("itemsHankAsk"), text(dialog(s)));
	}

	/**
	 * Waits until the text is fully shown (a tap before that only reveals the rest), then taps the
	 * middle of the screen, away from the control buttons.
	 */
	private static void continueDialog(Device d, IngameScreen s) {
		Dialog g = dialog(s);
		for (int i = 0; i < 180 && (int) field(Dialog.class, g, "textRevealedCount") < text(g).length() + 2; i++) {
			d.frame();
		}
		d.tap(Device.WIDTH / 2f, Device.HEIGHT / 2f);
		d.run(0.3f);
	}

	/** Taps the answer where DialogQuestionMobile draws it (no avatar). */
	private static void tapAnswer(Device d, IngameScreen s, boolean positive) {
		Dialog q = dialog(s);
		float w = Device.WIDTH, h = Device.HEIGHT;
		int zoom = (int) Math.floor((w + 84) / 100f + 1.4f);
		float line = ((BitmapFont) field(Dialog.class, q, "textFont")).getLineHeight();
		float lineBig = ((BitmapFont) field(DialogQuestionMobile.class, q, "textFontBig")).getLineHeight();
		float bgWidth = w - zoom * 2;
		float bgHeight = line * 2 + zoom * 2;
		float textY = zoom + bgHeight - line - zoom - 10;
		float textWidth = bgWidth - zoom * 3;
		float x = positive ? -w / 2 + textWidth - w / 4 : -w / 2 + w / 4;
		float y = -h / 2 + textY - lineBig;
		// The text starts at (x, y) and runs to the right and down; screen y points down.
		d.tap(x + w / 2 + lineBig / 2, h / 2 - y + lineBig / 2);
		d.run(0.3f);
	}

	/** Holds Right until the hero has passed x or has stopped, for at most 10 seconds. */
	private static void walkUntil(Device d, float x) {
		float[] p = Play.where(Play.Button.Right);
		d.touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
		float last = -1;
		for (int i = 0; i < 10 * 60 && Play.hero().getPosition().x < x; i++) {
			d.frame();
			if (i % 6 == 5) {
				if (Play.hero().getPosition().x <= last) {
					break;
				}
				last = Play.hero().getPosition().x;
			}
		}
		d.touch(MotionEvent.ACTION_UP, p[0], p[1]);
		d.run(0.3f);
	}

	/** Holds Right until the game leaves the screen, then waits for the next sector. */
	private static IngameScreen walkOut(Device d, IngameScreen s) {
		float[] p = Play.where(Play.Button.Right);
		d.touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
		for (int i = 0; i < 15 * 60 && d.screen() == s; i++) {
			d.frame();
		}
		d.touch(MotionEvent.ACTION_UP, p[0], p[1]);
		return d.runUntil(IngameScreen.class);
	}

	private static Dialog dialog(IngameScreen s) {
		return (Dialog) field(HUD.class, field(IngameScreen.class, s, "hud"), "dialog");
	}

	private static int bubbles(IngameScreen s) {
		return ((List<?>) field(HUD.class, field(IngameScreen.class, s, "hud"), "bubbles")).size();
	}

	private static String text(Dialog g) {
		assertFalse(g == null);
		return (String) field(Dialog.class, g, "text");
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
