/*
 * Jitters the camera each frame by random offsets on both axes, with strength ramping up linearly
 * until risePercentage of the run and down linearly after fallPercentage.
 */
package camera;

import com.badlogic.gdx.graphics.OrthographicCamera;

import utils.MathUtils;
import utils.Timer;

public class CameraModifierShake
		implements
			ICameraModifier
{

	private final Timer t;
	private final float risePercentage;
	private final float fallPercentage;
	private final float intensity;

	public CameraModifierShake(	float time,
								float intensity,
								float risePercentage,
								float fallPercentage ) {
		this.t = new Timer(time);
		this.risePercentage = risePercentage;
		this.fallPercentage = fallPercentage;
		this.intensity = intensity;
	}

	@Override
	public void modify( OrthographicCamera c,
						float dTime ) {
		this.t.update(dTime);
		if (!this.t.isFinished( )) {
			float intense = this.intensity;
			// E.g. rise 0.2 and fall 0.8: at progress 0.1 the strength is half, it is full between
			// 0.2 and 0.8, and half again at 0.9.
			if (this.t.percentageFinished( ) < this.risePercentage) {
				intense *= this.t.percentageFinished( ) / this.risePercentage;
			} else if (this.t.percentageFinished( ) > this.fallPercentage) {
				intense *= 1 - (this.t.percentageFinished( ) - this.fallPercentage) / (1 - this.fallPercentage);
			}
			c.position.x += MathUtils.randomFloat(
					-intense,
					intense);
			c.position.y += MathUtils.randomFloat(
					-intense,
					intense);
		}
	}

	@Override
	public boolean isFinished( ) {
		return this.t.isFinished( );
	}

}
