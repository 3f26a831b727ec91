/*
 * Draws a night sky. A single stretched texture covers the visible area, and a star field sits in
 * front of it. The star field is sized to the map, so it is built lazily on the first draw, the
 * first moment a map is available. From then on, update advances it each frame.
 */
package bg;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import map.Map;

import org.simpleframework.xml.Root;

import utils.DrawUtils;
import utils.TextureLoader;

@Root
public class BGCloud extends BG {

	/**
	 * Stays null until the first draw, and update skips it until then.
	 */
	private StarField sf;
	private final TextureRegion bg;

	public BGCloud() {
		bg = TextureLoader.loadPacked("entities", "cloudBG");
	}

	@Override
	public void update(float dTime, Camera c, Map map) {
		if (sf != null) {
			sf.update(dTime, c);
		}
	}

	@Override
	public void draw(SpriteBatch sb, Camera c, Map m) {
		// reserve memory for stars
		if (sf == null) {
			sf = new StarField(m.getWidth(), m.getHeight());
		}

		Gdx.gl.glClearColor(39f / 255f, 41f / 255f, 66f / 255f, 1);

		// The left and bottom screen edges in world units: the camera centre minus half the screen
		// size divided by zoom. The texture is stretched from there across the full view.
		float x = c.getPosition().x - Gdx.graphics.getWidth() / 2 / c.getZoomfactor();
		float y = c.getPosition().y - Gdx.graphics.getHeight() / 2 / c.getZoomfactor();
		DrawUtils.drawStretched(sb, bg, x, y, Gdx.graphics.getWidth() / c.getZoomfactor(), Gdx.graphics.getHeight() / c.getZoomfactor());

		sf.draw(sb, c);
	}

}
