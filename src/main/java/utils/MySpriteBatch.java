package utils;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;

/**
 * SpriteBatch with a brightness effect mode (beginWith/endWith) and access to its default shader,
 * which MySpriteCache shares.
 */
public class MySpriteBatch extends SpriteBatch {
	// The vertex shader of every SpriteBatch-compatible shader here (AlphaTestShader too).
	public static final String VERTEX = "attribute vec4 a_position;\n"
			+ "attribute vec4 a_color;\n"
			+ "attribute vec2 a_texCoord0;\n"
			+ "uniform mat4 u_projTrans;\n"
			+ "varying vec4 v_color;\n"
			+ "varying vec2 v_texCoords;\n"
			+ "void main() {\n"
			+ "	v_color = a_color;\n"
			+ "	v_color.a = v_color.a * (255.0/254.0);\n"
			+ "	v_texCoords = a_texCoord0;\n"
			+ "	gl_Position = u_projTrans * a_position;\n"
			+ "}\n";
	// Contrast scales around mid grey (1 leaves the colour as is); brightness is added to rgb, so 1
	// turns every opaque pixel white. Alpha is kept.
	private static final String FRAGMENT = "#ifdef GL_ES\n"
			+ "precision mediump float;\n"
			+ "#endif\n"
			+ "varying vec4 v_color;\n"
			+ "varying vec2 v_texCoords;\n"
			+ "uniform sampler2D u_texture;\n"
			+ "uniform float u_brightness;\n"
			+ "uniform float u_contrast;\n"
			+ "void main() {\n"
			+ "	vec4 c = v_color * texture2D(u_texture, v_texCoords);\n"
			+ "	gl_FragColor = vec4(clamp((c.rgb - 0.5) * u_contrast + 0.5 + u_brightness, 0.0, 1.0), c.a);\n"
			+ "}\n";

	// The batch whose camera MySpriteCache draws with.
	private static MySpriteBatch instance;

	private final ShaderProgram defaultShader;
	private ShaderProgram effectShader;

	public MySpriteBatch() {
		// Taken before any setShader, so this is the batch's built-in shader.
		defaultShader = getShader();
		// The newest batch wins; getCombinedMatrix throws a NullPointerException if no batch was
		// made.
		instance = this;
	}

	/**
	 * Writes the batch's projection times transform matrix into out.
	 */
	static Matrix4 getCombinedMatrix(Matrix4 out) {
		return out.set(instance.getProjectionMatrix()).mul(instance.getTransformMatrix());
	}

	public ShaderProgram getDefaultShader() {
		return defaultShader;
	}

	public void setDefaultShader() {
		// null makes SpriteBatch fall back to its built-in shader.
		setShader(null);
	}

	/**
	 * Begins with the effect shader; must be called while not drawing and closed with endWith.
	 */
	public void beginWith(float brightness, float contrast) {
		if (effectShader == null) {
			// Compiled on first use, then reused until dispose.
			effectShader = new ShaderProgram(VERTEX, FRAGMENT);
			if (!effectShader.isCompiled()) {
				throw new IllegalStateException(effectShader.getLog());
			}
		}
		// Set before begin, so begin binds the effect shader instead of swapping mid-draw.
		setShader(effectShader);
		begin();
		// Uniforms go in after begin, once the effect shader is bound.
		effectShader.setUniformf("u_brightness", brightness);
		effectShader.setUniformf("u_contrast", contrast);
	}

	public void endWith() {
		end();
		setShader(null);
	}

	@Override
	public void dispose() {
		super.dispose();
		// Owned by this batch and freed here; it may never have been created.
		if (effectShader != null) {
			effectShader.dispose();
		}
	}
}
