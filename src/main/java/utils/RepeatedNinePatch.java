package utils;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A nine-patch whose corners are drawn as they are and whose edges and centre are repeated, not
 * stretched, to fill the size; the last repeat in each direction is cut off.
 */
public class RepeatedNinePatch {
	private final TextureRegion region;
	// Source columns and rows of the nine cells, in region pixels; rows count down from the top.
	private final int[] srcX, srcW, srcY, srcH;
	private final int left, right, top, bottom;

	/**
	 * Borders are in source pixels.
	 */
	public RepeatedNinePatch(TextureRegion region, int left, int right, int top, int bottom) {
		this.region = region;
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
		int w = region.getRegionWidth(), h = region.getRegionHeight();
		srcX = new int[] {0, left, w - right};
		srcW = new int[] {left, w - left - right, right};
		// Source rows count from the top, so the bottom row starts at h - bottom; e.g. h 32,
		// bottom 8 gives 24.
		srcY = new int[] {h - bottom, top, 0};
		srcH = new int[] {bottom, h - top - bottom, top};
	}

	/**
	 * x, y is the lower left corner; sizes are in pixels. Uses the batch colour.
	 */
	public void draw(Batch batch, float x, float y, float width, float height) {
		// Clamped at 0, so a box smaller than the borders still gets full borders, which then
		// exceed the size.
		float midW = Math.max(0, width - left - right);
		float midH = Math.max(0, height - top - bottom);
		float[] dstX = {x, x + left, x + left + midW}, dstW = {left, midW, right};
		float[] dstY = {y, y + bottom, y + bottom + midH}, dstH = {bottom, midH, top};
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				tile(batch, srcX[i], srcY[j], srcW[i], srcH[j], dstX[i], dstY[j], dstW[i], dstH[j]);
			}
		}
	}

	/**
	 * Repeats the source cell (sx, sy from the region's top left) over the box from the lower left
	 * on; the last column keeps the cell's left part and the last row its bottom part.
	 */
	private void tile(Batch batch, int sx, int sy, int sw, int sh, float x, float y, float w, float h) {
		// Skips empty cells such as zero borders; a zero step would otherwise never end the loop.
		if (sw <= 0 || sh <= 0)
			return;
		// UV per source pixel, e.g. a 64-pixel region spanning U 0 to 0.25 gives 0.25/64.
		float du = (region.getU2() - region.getU()) / region.getRegionWidth();
		float dv = (region.getV2() - region.getV()) / region.getRegionHeight();
		float u = region.getU() + sx * du;
		for (float ty = 0; ty < h; ty += sh) {
			float ch = Math.min(sh, h - ty);
			// v grows downwards, so a cut-off row keeps the bottom of the cell by moving its top
			// v.
			float vTop = region.getV() + (sy + sh - ch) * dv;
			float vBottom = region.getV() + (sy + sh) * dv;
			for (float tx = 0; tx < w; tx += sw) {
				float cw = Math.min(sw, w - tx);
				// v goes with the lower edge y and v2 with the upper, hence vBottom before vTop.
				batch.draw(region.getTexture(), x + tx, y + ty, cw, ch, u, vBottom, u + cw * du, vTop);
			}
		}
	}
}
