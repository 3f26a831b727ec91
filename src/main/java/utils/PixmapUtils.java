package utils;

import com.badlogic.gdx.graphics.Pixmap;

public final class PixmapUtils {

	private PixmapUtils() {
	}

	/**
	 * Returns a new pixmap holding an exact copy of the width by height area of parent at x, y
	 * (top left origin). The parent can be disposed afterwards. The flag is not used.
	 */
	public static Pixmap createSub(Pixmap parent, int x, int y, int width, int height, boolean flag) {
		Pixmap p = new Pixmap(width, height, parent.getFormat());
		// Blending off copies source alpha exactly instead of mixing with the blank target.
		p.setBlending(Pixmap.Blending.None);
		p.drawPixmap(parent, 0, 0, x, y, width, height);
		// Restores the default mode for later drawing on the copy.
		p.setBlending(Pixmap.Blending.SourceOver);
		return p;
	}
}
