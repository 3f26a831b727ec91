package shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import utils.MySpriteBatch;

/**
 * SpriteBatch shader that discards pixels with alpha below one half, so only the opaque part of a
 * sprite writes to the stencil buffer.
 */
public class AlphaTestShader extends ShaderProgram {
	/**
	 * Alpha of exactly one half is kept; softer edge pixels write neither colour nor stencil.
	 */
	private static final String FRAGMENT = "#ifdef GL_ES\n"
			+ "precision mediump float;\n"
			+ "#endif\n"
			+ "varying vec4 v_color;\n"
			+ "varying vec2 v_texCoords;\n"
			+ "uniform sampler2D u_texture;\n"
			+ "void main() {\n"
			+ "	vec4 c = v_color * texture2D(u_texture, v_texCoords);\n"
			+ "	if (c.a < 0.5) discard;\n"
			+ "	gl_FragColor = c;\n"
			+ "}\n";

	public AlphaTestShader() {
		super(MySpriteBatch.VERTEX, FRAGMENT);
		// Throws with the GLSL log rather than leaving an unusable program.
		if (!isCompiled()) {
			throw new IllegalStateException(getLog());
		}
	}
}
