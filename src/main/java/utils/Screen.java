package utils;

import com.badlogic.gdx.Gdx;

import music.MusicChoice;

/**
 * A screen driven by Game: each frame runs input, update and draw. Input and update return
 * this screen, the screen to switch to, or null to exit.
 */
public abstract class Screen {
	protected final IActionResolver ar;

	public Screen(IActionResolver ar) {
		this.ar = ar;
	}

	/**
	 * Called each time this screen becomes the current one.
	 */
	public void setup() {
	}

	public abstract void draw(MySpriteCache sc, MySpriteBatch sb, float dTime);

	public abstract Screen update(float dTime);

	/**
	 * Runs before update each frame, following the class's order.
	 */
	public abstract Screen input();

	public abstract void onPause();

	public abstract void onResume();

	public abstract void resize(int width, int height);

	/**
	 * Called when Game switches away from this screen.
	 */
	public void cleanup() {
	}

	/**
	 * Called by Game.dispose on the current screen.
	 */
	public void dispose() {
	}

	/**
	 * Null keeps the music as it is.
	 */
	public MusicChoice getMusicChoice() {
		return null;
	}

	/**
	 * Fraction of the screen width in pixels, e.g. 0.02f is 2%.
	 */
	protected int getPercentageWidth(float fraction) {
		// Truncates, e.g. 0.02f at 1366 wide is 27.32, giving 27.
		return (int) (Gdx.graphics.getWidth() * fraction);
	}

	protected int getPercentageHeight(float fraction) {
		return (int) (Gdx.graphics.getHeight() * fraction);
	}
}
