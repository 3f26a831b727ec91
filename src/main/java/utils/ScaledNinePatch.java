package utils;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * NinePatch whose corners and edges are drawn at a whole-number pixel scale.
 */
public class ScaledNinePatch extends NinePatch {
	private final int left, right, top, bottom;
	private int scale = 1;

	/**
	 * Borders are in source pixels.
	 */
	public ScaledNinePatch(TextureRegion region, int left, int right, int top, int bottom) {
		super(region, left, right, top, bottom);
		// Source borders are kept so setScale recomputes from them instead of compounding.
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}

	/**
	 * Sets the border sizes to the source borders times scale; not cumulative.
	 */
	public void setScale(int scale) {
		this.scale = scale;
		setLeftWidth(left * scale);
		setRightWidth(right * scale);
		setTopHeight(top * scale);
		setBottomHeight(bottom * scale);
	}

	public int getScale() {
		return scale;
	}
}
