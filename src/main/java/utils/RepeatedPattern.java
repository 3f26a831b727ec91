package utils;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A region repeated side by side.
 */
public class RepeatedPattern {
	private final TextureRegion region;
	private final RepeatedNinePatch patch;

	public RepeatedPattern(TextureRegion region) {
		this.region = region;
		// Zero borders leave only the centre cell, tiled over the whole box.
		patch = new RepeatedNinePatch(region, 0, 0, 0, 0);
	}

	public int getTRWidth() {
		return region.getRegionWidth();
	}

	/**
	 * Repeats the region rightwards from x, with y as its bottom edge, until width is covered; the
	 * last copy is cut off at the exact width.
	 */
	public void drawHRepeat(Batch batch, float x, float y, float width) {
		// The height is the region's own, so only the horizontal direction repeats.
		patch.draw(batch, x, y, width, region.getRegionHeight());
	}
}
