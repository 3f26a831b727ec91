/*
 * A comet that repeatedly waits a random interval, then crosses a short diagonal path while fading
 * in and out, drawn with parallax by depth z. Two timers drive it: update advances the visible
 * timer only after the appear timer has finished, then resets both. Draw shows the comet only
 * while the appear timer is finished and the visible timer is not.
 */
package bg;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import utils.DrawUtils;
import utils.EasingUtils;
import utils.MathUtils;
import utils.TextureLoader;
import utils.Timer;

public class Comet {

	private final Vector2 position = new Vector2();
	/**
	 * The wait between passes is set to 20–30 here and scaled by a random factor in the
	 * constructor. This spreads the first appearances of different comets.
	 */
	private Timer appearTimer = new Timer(MathUtils.randomFloat(20, 30));
	/**
	 * Each pass lasts 0.9 s.
	 */
	private Timer visibleTimer = new Timer(0.9f);
	private final TextureRegion main;
	private final int z;

	public Comet(Vector2 position, int z) {
		this.position.set(position);
		this.appearTimer.time *= MathUtils.randomFloat();
		this.z = z;
		main = TextureLoader.loadPacked("entities", "comet01");
	}

	public void draw(SpriteBatch sb, final Camera camera) {
		if (appearTimer.isFinished() && !visibleTimer.isFinished()) {
			float t = visibleTimer.percentageFinished();
			// Averaging the eased and linear progress makes the movement start fast and slow down.
			// Over one pass the comet travels 50 units right and 50 units down.
			float posOffset = (EasingUtils.outQuad(0, 1, t) + t) / 2;
			// Alpha rises linearly to 1 over the first half of the pass (t = 0.25 gives 0.5), then
			// eases back to 0 over the second half.
			float f = t < 0.5f ? t * 2 : EasingUtils.outQuad(1, 0, (t - 0.5f) * 2);
			float x = position.x * 8 + (1 - 1 / (float) z) * camera.getPosition().x + 50 * posOffset;
			float y = position.y * 8 + (1 - 1 / (float) z) * camera.getPosition().y - 50 * posOffset;
			sb.setColor(1, 1, 1, f);
			DrawUtils.draw(sb, main, x, y);
			// Restores the batch tint, so sprites drawn afterwards are not faded.
			sb.setColor(Color.WHITE);
		}
	}

	public int getZ() {
		return z;
	}

	public void update(float dTime) {
		appearTimer.update(dTime);
		if (appearTimer.isFinished()) {
			visibleTimer.update(dTime);
			// Resetting both timers ends the pass and starts the next wait.
			if (visibleTimer.isFinished()) {
				visibleTimer.reset();
				appearTimer.reset();
			}
		}
	}
}
