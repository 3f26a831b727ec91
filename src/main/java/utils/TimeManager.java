/*
 * Turns the real frame time into game time by scaling it, or returns zero while paused. update
 * must be called each frame with the real delta before getDeltaTime is read. While a scale change
 * runs, the scale blends linearly from the old scale to the target over the timer's duration.
 */
package utils;

public class TimeManager {
	private float realdTime = 0.f;
	
	private float oldTimeScale = 1.f;
	private float curTimeScale = 1.f;
	private float targetTimeScale = 1.f;
	private Timer timeScaleChangeTimer = null;
	private final Timer tmpTimeScaleChangeTimer = new Timer(1.f);
	
	private boolean paused = false;
	
	private Float timeScaleOverride = null;

	public void update(float realdTime) {
		this.realdTime = realdTime;
		
		if (this.timeScaleChangeTimer != null) {
			this.timeScaleChangeTimer.update(realdTime);
			// The blend is linear in the timer's progress: going from scale 1 to 0.5 at progress
			// 0.4 gives 0.5*0.4 + 1*0.6 = 0.8.
			curTimeScale = targetTimeScale * this.timeScaleChangeTimer.percentageFinished() + oldTimeScale * (1f - this.timeScaleChangeTimer.percentageFinished());
			if (this.timeScaleChangeTimer.isFinished()) {
				this.timeScaleChangeTimer = null;
				oldTimeScale = curTimeScale = targetTimeScale;
			}
		}
	}
	
	public float getDeltaTime() {
		return (this.paused ? 0.f : this.realdTime * curTimeScale);
	}

	public void setTimeScale(float timeScale, float speed) {
		this.oldTimeScale = curTimeScale;
		targetTimeScale = timeScale;
		// One Timer instance is reused, so a new call restarts the blend from the current scale,
		// with speed as its duration in the units of realdTime.
		this.timeScaleChangeTimer = this.tmpTimeScaleChangeTimer;
		this.timeScaleChangeTimer.reset(speed);
	}
	
	public void enableTimeScaleOverride(float scale) {
		this.timeScaleOverride = scale;
	}
	
	public void disableTimeScaleOverride() {
		this.timeScaleOverride = null;
	}
	
	public float getTimeScale() {
		// The override changes only what this method reports; getDeltaTime keeps using
		// curTimeScale.
		return this.timeScaleOverride != null ? this.timeScaleOverride.floatValue() : this.curTimeScale;
	}

	public void pause() {
		this.paused = true;
	}
	
	public void unpause() {
		this.paused = false;
	}
}
