/*
 * A fixed background star drawn with parallax on both axes and a random per-star opacity. Update
 * does nothing, so a star moves on screen only as the camera moves.
 */
package bg;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import utils.DrawUtils;
import utils.MathUtils;
import utils.TextureLoader;

public class Star {

	private final Vector2 position = new Vector2();
	private final int z;
	private final float vis;
	private final TextureRegion main;

	public Star(Vector2 position, int z, float vis, int index) {
		this.position.set(position);
		this.z = z;
		// The given visibility is scaled by a random factor between 0.5 and 1.5, then passed
		// through clamp. The result is used as the sprite's alpha when drawing.
		this.vis = MathUtils.clamp(MathUtils.randomFloat(0.5f, 1.5f) * vis);

		String tn = "star";
		// Indices 0, 1 and 2 select star01 to star03; any other value, including a negative one,
		// selects star04.
		if (index == 0) {
			tn += "01";
		} else if (index == 1) {
			tn += "02";
		} else if (index == 2) {
			tn += "03";
		} else {
			tn += "04";
		}

		main = TextureLoader.loadPacked("entities", tn);
	}

	public void draw(SpriteBatch sb, final Camera camera) {
		// Unlike clouds, stars use the (1 - 1/z) camera-following factor on the y axis as well, so
		// they drift the same way vertically and horizontally.
		float x = position.x * 8 + (1 - 1 / (float) z) * camera.getPosition().x;
		float y = position.y * 8 + (1 - 1 / (float) z) * camera.getPosition().y;
		sb.setColor(1, 1, 1, vis);
		DrawUtils.draw(sb, main, x, y);
		// Resets the tint so later sprites are not drawn with this star's alpha.
		sb.setColor(Color.WHITE);
	}

	public int getZ() {
		return z;
	}

	public void update(float dTime) {
	}
}
