/*
 * Owns the clouds of one horizontal band described by CloudStripData. The first update spawns all
 * pending clouds at random depths and positions inside the band. After that, each update moves the
 * clouds and draw paints them in insertion order.
 */
package bg;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;

public class CloudStrip {

	private final List<Cloud> clouds = new ArrayList<Cloud>();
	private final CloudStripData data;

	public CloudStrip(CloudStripData data) {
		this.data = data;
	}

	/**
	 * The loop empties data.amount in one go, so every pending cloud is created on the first
	 * update. Because the count lives in the shared data object, another strip built from the same
	 * data would spawn nothing.
	 */
	public void update(float dTime, final Camera c) {
		// spawn new random cloud
		while (data.amount > 0) {
			int z = MathUtils.random(10, 20);
			// The band is centred on data.y; spawn heights fall within half its height above or
			// below.
			float higherY = data.y + data.height / 2f;
			float lowerY = data.y - data.height / 2f;
			float spawnY = MathUtils.random(lowerY, higherY);

			// The wrap bounds widen as z grows, following the camera-scaled screen width. Each
			// cloud keeps its own leftX and rightX, plus 10 units of padding on each side.
			float leftX = Gdx.graphics.getWidth() / c.getZoomfactor() / 2f * (1f / z - 1) / 8f;
			float rightX = data.width / c.getZoomfactor() + leftX + Gdx.graphics.getWidth() / 8 / c.getZoomfactor() / 2f;

			leftX -= 10;
			rightX += 10;
			float spawnX = MathUtils.random(leftX, rightX);
			clouds.add(new Cloud(new Vector2(spawnX, spawnY), rightX, leftX, z));
			data.amount--;
		}

		int s = clouds.size();
		for (int i = 0; i < s; i++) {
			clouds.get(i).update(dTime);
		}
	}

	public void draw(SpriteBatch sb, final Camera c) {
		int s = clouds.size();
		for (int i = 0; i < s; i++) {
			clouds.get(i).draw(sb, c);
		}
	}

	public static class CloudStripData {
		/**
		 * Read from XML attributes; only the constructor uses width and cloudiness, to size the
		 * cloud count.
		 */
		@Attribute
		private final float y, height, width, cloudiness;
		/** number of clouds still to spawn */
		private int amount;

		public CloudStripData(
				@Attribute(name = "y") float y,
				@Attribute(name = "height") float height,
				@Attribute(name = "width") float width,
				@Attribute(name = "cloudiness") float cloudiness) {
			this.y = y;
			this.height = height;
			this.width = width;
			this.cloudiness = cloudiness;

			// The count grows only with width to the power 0.3. A width of 63 with cloudiness 1
			// gives round(18.9) = 19 clouds, while a width of 630 gives about round(37.7) = 38,
			// not ten times as many.
			amount = Math.round((float) Math.pow(width / 63f, 0.3f) * 63f * cloudiness * 0.3f);
		}
	}
}
