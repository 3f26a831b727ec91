package shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * SpriteBatch shader that discards pixels with alpha below one half, so only the opaque part of a
 * sprite writes to the stencil buffer.
 */
public class AlphaTestShader extends ShaderProgram {
	private static final String VERTEX = "attribute vec4 a_position;\n"
			+ "attribute vec4 a_color;\n"
			+ "attribute vec2 a_texCoord0;\n"
			+ "uniform mat4 u_projTrans;\n"
			+ "varying vec4 v_color;\n"
			+ "varying vec2 v_texCoords;\n"
			+ "void main() {\n"
			+ "	v_color = a_color;\n"
			+ "	v_texCoords = a_texCoord0;\n"
			+ "	gl_Position = u_projTrans * a_position;\n"
			+ "}\n";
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
		super(VERTEX, FRAGMENT);
		if (!isCompiled()) {
			throw new IllegalStateException(getLog());
		}
	}
}
