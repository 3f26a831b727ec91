/*
 * Base type for a level backdrop, which is advanced each frame with the elapsed time and drawn
 * with the current camera and map.
 */
package bg;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import map.Map;

public abstract class BG {

	public abstract void draw(SpriteBatch sb, Camera c, Map m);

	public abstract void update(float dTime, Camera c, Map m);

}
