/*
 * Draws a V-shaped flock of nine bird sprites that flies right at a depth-dependent speed and
 * wraps from rightX back to leftX. A running time value makes each bird bob slightly. The flock
 * follows the camera with the same parallax formula as Cloud.
 */
package bg;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import utils.DrawUtils;
import utils.TextureLoader;

public class MigratingBirds {

	private final Vector2 position = new Vector2();
	private final int z;
	private final float speedMultiplier;
	private final float rightX, leftX;
	/**
	 * Total elapsed time, used only as the phase of the bobbing.
	 */
	private float accum = 0;

	private final TextureRegion main;

	public MigratingBirds(Vector2 position, float rightX, float leftX, int z) {
		this.position.set(position);
		this.z = z;
		speedMultiplier = (float) Math.random() / 2f + 1;
		this.rightX = rightX;
		this.leftX = leftX;

		main = TextureLoader.loadPacked("entities", "migratingBird");
	}

	private void drawBird(SpriteBatch sb, float x, float y, int row, boolean up) {
		// Row 0 is the leader. Each further row trails 6.5 units back on the upper arm and 7 on
		// the lower one, and spreads vertically by sqrt(row) times an amplitude. Example: row 4 on
		// the upper arm sits 26 units back and about 4 units up, plus a bob of up to 0.2. The
		// upper arm's phase is offset by 1.5 radians from the lower arm's.
		float birdX = x - (up ? 6.5f : 7f) * row;
		float amplitude = (up ? 0.5f : 0.7f) * row;
		float yOffset = (float) Math.sqrt(row) * amplitude + (float) Math.cos((up ? 1.5f : 0f) + (row + accum * 3)) * 0.2f;
		float birdY = up ? y + yOffset : y - yOffset;

		DrawUtils.draw(sb, main, birdX, birdY);
	}

	public void draw(SpriteBatch sb, final Camera camera) {
		float x = position.x * 8 + (1 - 1 / (float) z) * camera.getPosition().x;
		float y = camera.getPosition().y - camera.getPosition().y / (z * 1.5f) + 20 + position.y;

		drawBird(sb, x, y, 0, true);

		// One leader plus four rows of two gives nine birds per flock.
		for (int i = 1; i < 5; i++) {
			drawBird(sb, x, y, i, true);
			drawBird(sb, x, y, i, false);
		}

	}

	public int getZ() {
		return z;
	}

	public void update(float dTime) {
		// Moves right, against the leftward clouds, with a base factor of 60 rather than the
		// clouds' 20. Like the clouds, it is slowed by z squared.
		position.x += dTime / Math.pow(z, 2) * 60 * speedMultiplier;
		if (position.x > rightX) {
			position.x = leftX;
		}
		accum += dTime;
	}
}
