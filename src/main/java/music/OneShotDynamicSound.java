/*
 * Positional sound that plays once. The completion listener or stop marks it finished, so
 * SoundManager drops and disposes it. Pause requests have no effect on it.
 */
package music;

import com.badlogic.gdx.audio.Music;

public class OneShotDynamicSound extends DynamicSound {

	private boolean finished = false;
	
	public OneShotDynamicSound(String filename, float baseVolume, IPositionCallback iPositionCallback) {
		super(filename, iPositionCallback, baseVolume);
		music.setOnCompletionListener(new Music.OnCompletionListener() {
			@Override
			public void onCompletion(Music music) {
				finished = true;
			}
		});
	}

	@Override
	public boolean isFinished() {
		return finished;
	}
	
	@Override
	public void setPaused(boolean b) {
	}

	@Override
	public void stop() {
		music.stop();
		finished = true;
	}

}
