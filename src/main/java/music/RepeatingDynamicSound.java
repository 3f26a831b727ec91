/*
 * Looping positional sound whose pause and stop follow callbacks polled on each update, plus a
 * pause flag set from SoundManager.
 */
package music;

public class RepeatingDynamicSound extends DynamicSound {
	
	public interface IPauseCallback {
		boolean isPaused();
	}

	public interface IStopCallback {
		boolean shouldStop();
	}

	private boolean finished = false;
	private boolean paused = false;

	private final IPauseCallback pauseCB;

	private final IStopCallback stopCB;
	
	public RepeatingDynamicSound(String filename, float baseVolume, IPositionCallback pcb, IPauseCallback pcb2, IStopCallback stopCB) {
		super(filename, pcb, baseVolume);
		this.pauseCB = pcb2;
		this.stopCB = stopCB;
		music.setLooping(true);
	}
	
	@Override
	public void update() {
		super.update();
		// With a pause callback, playback follows that callback and resumes only when the manager
		// flag is also clear; without one, the sound restarts unless it is paused or finished.
		if (pauseCB != null) {
			if (pauseCB.isPaused() && music.isPlaying()) {
				music.pause();
			} else if (!pauseCB.isPaused() && !music.isPlaying() && !paused) {
				music.play();
			}
		} else if (!music.isPlaying() && !paused && !finished) {
			music.play();
		}
		if (music.isPlaying() && paused) {
			music.pause();
		}
		// stopCB is called on every update with no null check, so it must be given; once it says
		// stop, the sound is marked finished.
		if (stopCB.shouldStop()) {
			music.stop();
			finished = true;
		}
	}

	@Override
	public boolean isFinished() {
		return finished;
	}

	@Override
	public void setPaused(boolean b) {
		paused = b;
	}

	@Override
	public void stop() {
		music.stop();
		finished = true;
	}

}
