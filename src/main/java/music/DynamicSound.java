/*
 * Base for a positional streamed sound. The constructor opens an .ogg from the sounds folder and
 * starts it. Each update asks the callback for the current position and sets the volume from the
 * base volume and the distance to SoundManager's listener point. Subclasses decide when the sound
 * is finished, paused or stopped.
 */
package music;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import utils.FileUtils;

public abstract class DynamicSound {
	
	public interface IPositionCallback {
		Vector2 getPosition();
	}
	
	protected final Music music;
	
	private final IPositionCallback pcb;
	private final float baseVolume;
	
	public DynamicSound(String filename, IPositionCallback pcb, float baseVolume) {
		final String ext = ".ogg";
		final FileHandle fileHandle = FileUtils.internal("sounds/" + filename + ext);
		music = Gdx.audio.newMusic(fileHandle);
		music.play();
		this.pcb = pcb;
		this.baseVolume = baseVolume;
	}
	
	public void update() {
		Vector2 pos = pcb.getPosition();
		float modifier = SoundManager.getDistanceVolumeModifier(pos.x, pos.y);
		// The result is clamped because the base times the modifier can pass 1; for example, base
		// 2 with modifier 0.8 gives 1.
		float volume = MathUtils.clamp(baseVolume * modifier, 0f, 1f);
		music.setVolume(volume);
	}
	
	public void dispose() {
		music.dispose();
	}

	public abstract boolean isFinished();
	
	public abstract void setPaused(boolean b);

	public abstract void stop();
}
