/*
 * Counts time down from startTime towards zero and reports how far it has progressed. A delegate,
 * if one is given, is called from update once time has reached zero.
 */
package utils;

/**
 * A timer subtracts from the starttime to 0 (if not changed by reset)
 */
public class Timer {
	private float startTime;
	public float time;
	private final Delegate d;

	public Timer(float startTime) {
		this(startTime, null);
	}
	
	public Timer(float startTime, boolean assumeStarted) {
		this(startTime, null);
		if (assumeStarted)
			this.time = 0.f;
	}

	public Timer(float startTime, Delegate d) {
		this.startTime = startTime;
		this.time = startTime;
		this.d = d;
	}
	
	public boolean isFinished() {
		return this.time <= 0;
	}
	
	/**
	 * @return The time passed [0..1] -> 0: did not start, 1: finished
	 */
	public float percentageFinished() {
		// A non-positive startTime counts as finished. Otherwise, with startTime 2 and time 0.5,
		// this gives 1 - 0.25 = 0.75.
		return this.startTime <= 0 ? 1 : 1 - (this.time / this.startTime); 
	}
	
	public void reset() {
		this.time = this.startTime;
	}
	
	public void reset(float st) {
		this.startTime = st;
		this.time = this.startTime;
	}
	
	public void setToZero() {
		this.time = 0;
	}
	
	public void update(float dTime) {
		if (this.time > 0) {
			this.time -= dTime;
			// The clamp keeps a negative dTime from raising time above startTime.
			if (this.time > this.startTime) {
				this.time = this.startTime;
			}
		}
		else {
			// The delegate fires on every update call while time is at or below zero, not only on
			// the first one.
			if (this.d != null)
				this.d.fire(this);
		}
	}
	
	public boolean hasStarted() {
		return this.time < this.startTime;
	}
	
	public boolean hasStartedButNotFinished() {
		return this.time < this.startTime && this.time > 0;
	}
	
	public static interface Delegate {
		public void fire(Timer self);
	}
}
