/*
 * Fills the view with one repeated cave texture on a black clear color, tiling a grid that scrolls
 * at half the camera's speed. The texture is fetched once in the constructor, and update does
 * nothing.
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
public class BGCave extends BG {

	private final TextureRegion bg;

	public BGCave() {
		bg = TextureLoader.loadPacked("entities", "caveBG");
	}

	@Override
	public void update(float dTime, Camera c, Map m) {

	}

	@Override
	public void draw(SpriteBatch sb, Camera c, Map m) {
		Gdx.gl.glClearColor(0, 0, 0, 1);

		float zoomfactor = c.getZoomfactor();
		// Subtracting half the camera position makes the tiles scroll at half camera speed. The
		// rest of the term shifts the grid by the screen size scaled down by zoom.
		float offsetX = -c.getPosition().x / 2 + c.getSizeSI().x * 8f / zoomfactor + 10;
		float offsetY = -c.getPosition().y / 2 + c.getSizeSI().y * 8f / zoomfactor + 10;
		float stretchX = bg.getRegionWidth() / zoomfactor * 4;
		float stretchY = bg.getRegionHeight() / zoomfactor * 4;
		// Example: a 64-wide region at zoom 2 stretches to 128, so a 1024-pixel map gives round(4)
		// + 2 = 6 columns. Each column steps by stretchX - 1, so neighbours overlap by one unit.
		int numBlocksX = Math.round(m.getPixelWidth() / stretchX / 2) + 2;
		int numBlocksY = Math.round(m.getPixelHeight() / stretchY / 2) + 2;

		for (int i = 0; i < numBlocksX; i++) {
			for (int j = 0; j < numBlocksY; j++) {
				DrawUtils.drawStretched(sb, bg, i * (stretchX - 1) - offsetX, j * (stretchY - 1) - offsetY, stretchX, stretchY);
			}
		}
	}

}
