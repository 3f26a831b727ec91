/*
 * A single drifting cloud sprite drawn with parallax. Its depth z both slows its leftward drift
 * (by z squared) and controls how closely it follows the camera. Texture, horizontal flip and
 * speed variation are chosen randomly in the constructor. Once the cloud passes leftX it wraps to
 * rightX.
 */
package bg;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import utils.DrawUtils;
import utils.TextureLoader;

public class Cloud {

	private final Vector2 position = new Vector2();
	private final int z;
	private final float speedMultiplier;
	private final float rightX, leftX;
	private final float darkTint;
	private final boolean flipX;

	private final TextureRegion main;
	private final int width;

	public Cloud(Vector2 position, float rightX, float leftX, int z) {
		this.position.set(position);
		this.z = z;
		// A random factor between 1 and 1.5, so clouds at the same depth drift at different
		// speeds.
		speedMultiplier = (float) Math.random() / 2f + 1;
		this.rightX = rightX;
		this.leftX = leftX;
		darkTint = MathUtils.random(0.9f, 1f);

		String tn = "cloud";
		// Picks one of the three textures cloud01 to cloud03.
		final int id = MathUtils.random(1, 3);
		tn += "0" + id;

		flipX = MathUtils.randomBoolean();
		main = TextureLoader.loadPacked("entities", tn);
		width = main.getRegionWidth();
	}

	public void draw(SpriteBatch sb, final Camera camera) {
		// The cloud follows the camera by (1 - 1/z). At z = 10 it moves with 90% of the camera's
		// motion, so on screen it appears to shift at only 10%. Positions are stored in units
		// eight times smaller than drawing units.
		float x = position.x * 8 + (1 - 1 / (float) z) * camera.getPosition().x;
		float y = camera.getPosition().y - camera.getPosition().y / (z * 1.5f) + 20 + position.y;
		DrawUtils.draw(sb, main, x, y, flipX);
	}

	public int getZ() {
		return z;
	}

	public void update(float dTime) {
		// Drift slows with the square of depth. At z = 10, a 0.016 s frame and a speed factor of
		// 1, the cloud moves 0.016 / 100 * 20 = 0.0032 units left.
		position.x -= dTime / Math.pow(z, 2) * 20 * speedMultiplier;
		if (position.x < leftX) {
			position.x = rightX;
		}
	}
}
