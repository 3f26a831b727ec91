package utils;

import com.badlogic.gdx.graphics.g2d.SpriteCache;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * SpriteCache that draws in the camera space of the running MySpriteBatch, with the batch's
 * default shader set through setShader.
 */
public class MySpriteCache extends SpriteCache {

	/**
	 * Room is made for at least 8191 images (the most an indexed cache holds), since every map
	 * block adds two.
	 */
	public MySpriteCache(int size, boolean useIndices) {
		super(Math.max(size, 8191), useIndices);
	}

	@Override
	public void begin() {
		// Projection times transform lands in the cache's projection, so the transform must be
		// identity.
		MySpriteBatch.getCombinedMatrix(getProjectionMatrix());
		getTransformMatrix().idt();
		// The batch shader has no u_proj or u_trans, which begin also sets.
		boolean pedantic = ShaderProgram.pedantic;
		ShaderProgram.pedantic = false;
		super.begin();
		// Restores the global flag so other shaders still report missing uniforms.
		ShaderProgram.pedantic = pedantic;
	}
}
