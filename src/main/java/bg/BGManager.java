/*
 * Holds at most one active background and forwards draw and update calls to it.
 */
package bg;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import map.Map;

public class BGManager {

	private BG bg;

	/**
	 * Accepts null; draw and update then do nothing until a background is set again.
	 */
	public void setBG(BG background) {
		this.bg = background;
	}

	public void draw(SpriteBatch sb, Camera c, Map m) {
		if (bg != null) {
			bg.draw(sb, c, m);
		}
	}

	public void update(float dTime, Camera c, Map m) {
		if (bg != null) {
			bg.update(dTime, c, m);
		}
	}

	public BG getBG() {
		return bg;
	}
}
