/*
 * Plays short cached sounds and tracks positional streamed ones, scaling volume by distance from a
 * listener point set in update. Sounds are keyed by their path below sounds/ plus .ogg. load
 * preloads the whole folder on a single background thread, and playing on demand loads a missing
 * file except on Android. update stores the listener position and then updates every tracked
 * DynamicSound, removing and disposing finished ones. The pause flag reaches those sounds in the
 * same pass.
 */
package music;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.badlogic.gdx.utils.async.AsyncTask;

import debug.DSM;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import utils.FileUtils;

public class SoundManager {
	
	private static boolean soundsMute;
	private static float soundVolume = 1f;
	/**
	 * A concurrent map is used because the preload task fills it from the executor thread while
	 * game code reads it and adds entries.
	 */
	private static final Map<String, Sound> soundCache = new ConcurrentHashMap<>();
	private static final List<DynamicSound> dynamicSounds = new ArrayList<>();
	private static boolean paused = false;
	private static final Vector2 cp = new Vector2();
	private static final AsyncExecutor exec = new AsyncExecutor(1);
	
	/**
	 * Files kept out of the cache: preloading skips them, and playOmnipresentSound asserts that it
	 * is never asked for them.
	 */
	private static final Set<String> ignoredSounds = new HashSet<String>() {{
		add("cutscenes/title/houseBurning.ogg");
		add("hero/underwater.ogg");
		add("wisp/background.ogg");
	}};

	public static void unload() {
		// Stops and disposes tracked sounds, then disposes and empties the cache; later plays
		// reload files on demand outside Android.
		stopDynamicSounds();
		dynamicSounds.clear();
		clearSoundCache();
	}
	
	public static void stopDynamicSounds() {
		for (DynamicSound ds : dynamicSounds) {
			ds.stop();
			ds.dispose();
		}
		dynamicSounds.clear();
	}

	public static void clearSoundCache() {
		for (Sound s : soundCache.values()) {
			s.dispose();
		}
		soundCache.clear();
	}
	
	public static void muteSounds(boolean b) {
		soundsMute = b;
	}
	
	public static void playDynamicSound(DynamicSound ds) {
		// While muted the sound is not tracked, so it is stopped and disposed here.
		if (!soundsMute) {
			dynamicSounds.add(ds);
		} else {
			ds.stop();
			ds.dispose();
		}
	}
	
	public static long playSound(String filename, float volume, Vector2 pos, boolean loop) {
        return playSound(filename, volume, pos.x, pos.y, loop);
	}
	
	public static long playSound(String filename, float volume, Vector2 pos) {
        return playSound(filename, volume, pos.x, pos.y);
	}
	
	public static long playSound(String filename, float volume, float x, float y) {
        return playSound(filename, volume, x, y, false);
	}
	
	/**
	 * Distance to the listener is divided by 5 and inverted: at 10 units, 10/5 = 2 gives 0.5.
	 * Within 5 units, including 0 where 1/0 is infinity, the clamp yields 1.
	 */
	static float getDistanceVolumeModifier(float x, float y) {
        float dist = cp.dst(x, y) / 5;
        return MathUtils.clamp(1f / dist, 0f, 1f);
	}
	
	public static long playSound(String filename, float volume, float x, float y, boolean loop) {
        final float modifier = getDistanceVolumeModifier(x, y);
        final float f = volume * modifier;
        // A zero or negative product plays nothing and returns the -1 id used for no sound.
        if (f <= 0f) {
        	return -1;
        } else {
        	return playOmnipresentSound(filename, f, loop);
        }
	}
	
	public static long playOmnipresentSound(String filename, float volume) {
		return playOmnipresentSound(filename, volume, false);
	}

	synchronized public static long playOmnipresentSound(String filename, float volume, boolean loop) {
		long id = -1;
		final String ext = ".ogg";
		final String fullName = filename + ext;
		assert !ignoredSounds.contains(fullName);
		if (!soundsMute && !DSM.areSoundsDisabled()) {
			Sound sound = soundCache.get(fullName);
			// On Android a sound that is not already cached is not loaded here and -1 is returned,
			// so it relies on the preload.
			if (sound == null) {
		    	if (Gdx.app.getType() == Application.ApplicationType.Android) {
		    		return id;
		    	}
				final FileHandle fileHandle = FileUtils.internal("sounds/" + fullName);
				sound = Gdx.audio.newSound(fileHandle);
				soundCache.put(fullName, sound);
			}
			if (loop) {
				// The returned id identifies this instance for the stopSound and setVolume
				// overloads that take an id.
				id = sound.loop(soundVolume * volume);
			} else {
				id = sound.play(soundVolume * volume);
			}
		}
		return id;
	}
	
	public static void stopSound(String filename) {
		final String ext = ".ogg";
		final String fullName = filename + ext;
		final Sound sound = soundCache.get(fullName);
		if (sound != null) {
			sound.stop();
		}
	}
	
	public static void stopSound(String filename, long id) {
		final String ext = ".ogg";
		final String fullName = filename + ext;
		final Sound sound = soundCache.get(fullName);
		if (sound != null) {
			sound.stop(id);
		}
	}
	
	public static void setVolume(String filename, long id, float volume) {
		final String ext = ".ogg";
		final String fullName = filename + ext;
		final Sound sound = soundCache.get(fullName);
		if (sound != null) {
			// The global sound volume is applied here too, matching how play set it.
			sound.setVolume(id, soundVolume * volume);
		}
	}

	public static void update(Vector2 position, float dTime) {
		cp.set(position);
		updateDynamicSounds();
	}
	
	public static void load() {
		exec.submit(new PreloadTask());
	}
	
	private static class PreloadTask implements AsyncTask<Void> {
		@Override
		public Void call() throws Exception {
			SoundManager.preloadSounds("ogg");
			return null;
		}
	}

	public static void setSoundVolume(float sv) {
		soundVolume = sv;
	}
	
	/**
	 * Walks the folder tree; dirPrefix accumulates subfolder names so keys such as sub/name.ogg
	 * match those built in playOmnipresentSound.
	 */
	private static void preloadSounds(FileHandle dir, String suffix, String dirPrefix) {
		final FileHandle[] files = dir.list();
		final int count = files.length;
		for (int i = 0; i < count; ++i) {
			final String name = files[i].name();
			if (name.endsWith(suffix)) {
				if (!ignoredSounds.contains(dirPrefix + name)) {
					Sound sound = Gdx.audio.newSound(files[i]);
					soundCache.put(dirPrefix + name, sound);
					// Play once silently right after loading.
					sound.play(0f);
				}
			} else if (files[i].isDirectory()) {
				preloadSounds(files[i], suffix, dirPrefix + files[i].name() + "/");
			}
		}
	}
	
	private static void preloadSounds(String suffix) {
		final FileHandle fileHandle = FileUtils.internal("sounds/");
		preloadSounds(fileHandle, suffix, "");
	}

	public static void pauseSounds(boolean p) {
		paused = p;
	}

	public static void updateDynamicSounds() {
		int count = dynamicSounds.size();
		// Removing by index shifts later entries down, so i and count step back to visit the next
		// entry without skipping it.
		for (int i = 0; i < count; ++i) {
			final DynamicSound ds = dynamicSounds.get(i);
			ds.update();
			if (ds.isFinished()) {
				dynamicSounds.remove(i);
				--i;
				--count;
				ds.dispose();
			} else {
				// Each unfinished sound receives the manager's pause flag every frame.
				ds.setPaused(paused);
			}
		}
	}

	
}
