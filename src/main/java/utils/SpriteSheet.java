package utils;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Animations cut from one packed region: row i holds animation i, numFrames[i] frames of
 * frameWidth by frameHeight side by side. The first animation is played.
 */
public class SpriteSheet {
	private final TextureRegion[][] frames;
	private final float[] frameTimes;
	private final boolean[] loop;
	private float curTime = 0;
	private int frame = 0;

	/**
	 * @param frameTimes seconds per frame of each animation
	 * @param loop whether each animation wraps around or stops on its last frame
	 */
	public SpriteSheet(String atlasName, String regionName, int numAnimations, int[] numFrames, float[] frameTimes, boolean[] loop, int frameWidth, int frameHeight) {
		TextureRegion region = TextureLoader.loadPacked(atlasName, regionName);
		frames = new TextureRegion[numAnimations][];
		for (int i = 0; i < numAnimations; i++) {
			frames[i] = new TextureRegion[numFrames[i]];
			for (int j = 0; j < numFrames[i]; j++) {
				// Animation i starts i * frameHeight down from the region's top.
				frames[i][j] = new TextureRegion(region, j * frameWidth, i * frameHeight, frameWidth, frameHeight);
			}
		}
		this.frameTimes = frameTimes;
		this.loop = loop;
	}

	/**
	 * Only animation 0 is advanced; e.g. 4 frames of 0.1 s give a length of 0.4 and curTime 0.25
	 * gives frame 2.
	 */
	public void update(float dTime) {
		// Same rules as Animator: past the end, looping animations wrap and others clamp.
		float length = frameTimes[0] * frames[0].length;
		curTime += dTime;
		if (curTime > length) {
			// One subtraction suffices for steps under one length; longer steps fall to the frame
			// clamp below.
			if (loop[0])
				curTime -= length;
			else
				curTime = length;
		}
		frame = (int) (curTime / frameTimes[0]);
		// The clamp covers curTime equal to length, which would index one past the last frame.
		frame = Math.max(0, Math.min(frame, frames[0].length - 1));
	}

	/**
	 * Draws the current frame centred on x, y.
	 */
	public void draw(Batch batch, float x, float y, boolean flipX) {
		TextureRegion tr = frames[0][frame];
		// Integer halving drops half a pixel for odd sizes.
		DrawUtils.draw(batch, tr, x - tr.getRegionWidth() / 2, y - tr.getRegionHeight() / 2, flipX);
	}
}
