package utils;

import com.badlogic.gdx.Gdx;

public final class FontUtils {

	private FontUtils() {
	}

	/**
	 * Scales a font size meant for a 1000-pixel-wide screen to the current width, e.g. 22 becomes
	 * 42 at 1920; at least 1.
	 */
	public static int scaleFontSize(int designSize) {
		// The int product is exact; dividing by 1000f keeps the fraction for round.
		return Math.max(1, Math.round(designSize * Gdx.graphics.getWidth() / 1000f));
	}
}
