package menu;

import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import java.util.ArrayList;
import java.util.List;

import stubs.Device;

/** Finds the buttons of the menu screen on show and taps them where they are laid out. */
public final class MenuTaps {
	private MenuTaps() {
	}

	public static List<TextButton> buttons(Device d) {
		return actors(d, TextButton.class);
	}

	/** The buttons in the group (e.g. an in-game menu's), from the top. */
	public static List<TextButton> buttons(Group g) {
		List<TextButton> l = new ArrayList<>();
		collect(g, TextButton.class, l);
		return l;
	}

	/** The first button in the group whose text is the given one. */
	public static TextButton button(Group g, String text) {
		for (TextButton b : buttons(g)) {
			if (b.getText().toString().equals(text)) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** The sliders of the screen on show, from the top. */
	public static List<Slider> sliders(Device d) {
		return actors(d, Slider.class);
	}

	/** Every text on the screen on show: labels and button texts. */
	public static List<String> texts(Device d) {
		List<String> l = new ArrayList<>();
		for (Label a : actors(d, Label.class)) {
			l.add(a.getText().toString());
		}
		return l;
	}

	private static <A extends Actor> List<A> actors(Device d, Class<A> c) {
		List<A> l = new ArrayList<>();
		// The screen on show must be a UIScreen, or this cast fails.
		collect(((UIScreen) d.screen()).stage.getRoot(), c, l);
		return l;
	}

	/**
	 * Child order, depth first. A group that matches itself is not searched further.
	 */
	private static <A extends Actor> void collect(Group g, Class<A> c, List<A> l) {
		for (Actor a : g.getChildren()) {
			if (c.isInstance(a)) {
				l.add(c.cast(a));
			} else if (a instanceof Group) {
				collect((Group) a, c, l);
			}
		}
	}

	/** Taps the n-th button (from the top) whose text is the given one. */
	public static void tap(Device d, String text, int n) {
		for (TextButton b : buttons(d)) {
			// n goes down only on a matching text. With n = 1, the second button with that text is
			// tapped.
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
		// The actor's centre, taken from local to stage coordinates and then to screen pixels.
		Vector2 v = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
		a.getStage().stageToScreenCoordinates(v);
		d.tap(v.x, v.y);
	}

	/** Drags the slider's knob to where the slider shows the given value, as a finger would. */
	public static void drag(Device d, Slider s, float value) {
		float[] from = where(s, s.getValue()), to = where(s, value);
		d.touch(MotionEvent.ACTION_DOWN, from[0], from[1]);
		d.run(0.05f);
		for (int i = 1; i <= 5; i++) {
			// Five even steps, each at the target's y.
			d.touch(MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * i / 5, to[1]);
			d.run(0.05f);
		}
		d.touch(MotionEvent.ACTION_UP, to[0], to[1]);
		d.run(0.1f);
	}

	/** The knob's centre for the given value, in screen pixels with y down. */
	private static float[] where(Slider s, float value) {
		Drawable bg = s.getStyle().background, knob = s.getStyle().knob;
		// The span the knob's centre can travel. For example, width 200, no padding and a 20-wide
		// knob give 180. The midpoint of the range then sits at 10 + 90 = 100. If min equals max,
		// this divides by zero.
		float track = s.getWidth() - bg.getLeftWidth() - bg.getRightWidth() - knob.getMinWidth();
		float x = bg.getLeftWidth() + knob.getMinWidth() / 2
				+ track * (value - s.getMinValue()) / (s.getMaxValue() - s.getMinValue());
		Vector2 v = s.localToStageCoordinates(new Vector2(x, s.getHeight() / 2));
		s.getStage().stageToScreenCoordinates(v);
		return new float[] {v.x, v.y};
	}
}
