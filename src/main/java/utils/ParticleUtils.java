package utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;

/**
 * Changes every emitter of an effect. Angles are given in radians.
 */
public final class ParticleUtils {

	private ParticleUtils() {
	}

	/**
	 * Turns the emission direction counter-clockwise; particles emitted later are affected.
	 */
	public static void rotate(ParticleEffect effect, float radians) {
		// Emitter angles are in degrees.
		float deg = (float) Math.toDegrees(radians);
		for (ParticleEmitter e : effect.getEmitters()) {
			ParticleEmitter.ScaledNumericValue angle = e.getAngle();
			// Adds to the current range, so repeated calls accumulate.
			angle.setLow(angle.getLowMin() + deg, angle.getLowMax() + deg);
			// Relative high values are offsets from the low value.
			if (!angle.isRelative()) {
				angle.setHigh(angle.getHighMin() + deg, angle.getHighMax() + deg);
			}
		}
	}

	/**
	 * Sets the emission angle range of every emitter to min..max.
	 */
	public static void setRotation(ParticleEffect effect, float minRadians, float maxRadians) {
		float min = (float) Math.toDegrees(minRadians);
		float max = (float) Math.toDegrees(maxRadians);
		for (ParticleEmitter e : effect.getEmitters()) {
			ParticleEmitter.ScaledNumericValue angle = e.getAngle();
			angle.setLow(min, max);
			if (angle.isRelative()) {
				// A zero relative offset keeps each particle at its low angle for its whole life.
				angle.setHigh(0, 0);
			} else {
				angle.setHigh(min, max);
			}
		}
	}

	/**
	 * Tints every emitter with the one colour for the particles' whole life.
	 */
	public static void color(ParticleEffect effect, Color color) {
		for (ParticleEmitter e : effect.getEmitters()) {
			// Three components and a single timeline point give one constant colour; alpha is not
			// used.
			e.getTint().setColors(new float[] {color.r, color.g, color.b});
			e.getTint().setTimeline(new float[] {0});
		}
	}
}
