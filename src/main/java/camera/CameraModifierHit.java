/*
 * Knocks the camera along one random direction, with the offset rising quickly over the first
 * fifth of the run and easing back to zero; intensity scales the offset and also sets the timer's
 * duration.
 */
package camera;

import com.badlogic.gdx.graphics.OrthographicCamera;

import utils.EasingUtils;
import utils.MathUtils;
import utils.Timer;

public class CameraModifierHit
		implements
			ICameraModifier
{

	/**
	 * Share of the run spent rising; the rest eases back.
	 */
	private final static float FALL_PERCENT = 0.2f;

	private final Timer t;
	private final float intensity;
	private final float dir;

	public CameraModifierHit(float intensity) {
		this.t = new Timer(intensity);
		this.intensity = intensity;
		// Random angle from MathUtils.randomFloat over a full turn, fixed for the whole hit.
		this.dir = MathUtils.randomFloat(2 * (float) Math.PI);
	}

	@Override
	public void modify( OrthographicCamera c,
						float dTime ) {
		this.t.update(dTime);
		float progress = this.t.percentageFinished( );
		float offset;
		if (progress < FALL_PERCENT) {
			offset = EasingUtils.outExpo(
					0,
					1,
					progress / FALL_PERCENT);
		} else {
			offset = EasingUtils.inOutCubic(
					1,
					0,
					(progress - FALL_PERCENT) / (1 - FALL_PERCENT));
		}
		// Displacement is intensity * 20 * offset pixels along dir, e.g. intensity 0.5 at the peak
		// moves 10 pixels.
		c.position.x += (float) Math.cos(this.dir) * this.intensity * 20 * offset;
		c.position.y += (float) Math.sin(this.dir) * this.intensity * 20 * offset;
	}

	@Override
	public boolean isFinished( ) {
		return this.t.isFinished( );
	}

}
