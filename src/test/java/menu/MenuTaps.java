package menu;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.util.ArrayList;
import java.util.List;

import stubs.Device;

/** Finds the buttons of the menu screen on show and taps them where they are laid out. */
public final class MenuTaps {
	private MenuTaps() {
	}

	public static List<TextButton> buttons(Device d) {
		List<TextButton> l = new ArrayList<>();
		collect(((UIScreen) d.screen()).stage.getRoot(), l);
		return l;
	}

	private static void collect(Group g, List<TextButton> l) {
		for (Actor a : g.getChildren()) {
			if (a instanceof TextButton) {
				l.add((TextButton) a);
			} else if (a instanceof Group) {
				collect((Group) a, l);
			}
		}
	}

	/** Taps the n-th button (from the top) whose text is the given one. */
	public static void tap(Device d, String text, int n) {
		for (TextButton b : buttons(d)) {
			if (b.getText().toString().equals(text) && n-- == 0) {
				tap(d, b);
				return;
			}
		}
		throw new AssertionError("no button " + text + " on " + d.screen());
	}

	public static void tap(Device d, String text) {
		tap(d, text, 0);
	}

	public static void tap(Device d, Actor a) {
		Vector2 v = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
		a.getStage().stageToScreenCoordinates(v);
		d.tap(v.x, v.y);
	}
}
