/*
 * Plays one looping background track chosen by the current MusicChoice and cross-fades when the
 * chosen file changes. takeMusicChoice only stores the choice. update, called each frame, starts
 * or stops tracks and eases the volume toward the choice's target. Once the one-second timer ends,
 * update also stops and releases the previous track. All state is static and shared.
 */
package music;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;

import utils.FileUtils;
import utils.Timer;

public class MusicManager {
	
	private static Music fadingMusic;
	private static float fadingMusicBaseVolume;
	private static boolean musicMute;
	private static float musicVolume = 1f;
	private static float curMCMusicVolume = 1f;
	private static MusicChoice curMC = null;
	private static Music currentMusic = null;
	private static String currentMusicFilename = "";
	private static final Timer fadeTimer = new Timer(1.0f, true);
	
	public static void unload() {
		if (currentMusic != null) {
			currentMusic.dispose();
		}
		currentMusic = null;
		currentMusicFilename = "";
	}
	
	public static void muteMusic(boolean b) {
		if (b) {
			stopMusic();
		}
		musicMute = b;
	}
	
	public static void takeMusicChoice(MusicChoice mc) {
		curMC = mc;
	}
	
	public static void stopMusic() {
		if (currentMusic != null && currentMusic.isPlaying()) {
			currentMusic.stop();
			currentMusic = null;
			currentMusicFilename = "";
		}
	}
	
	private static void playMusic(String filename) {
		if (!musicMute) {
			final String ext = ".ogg";
			final String fullName = filename + ext;
			// The same file name opens no new stream; a current track that is not playing is only
			// resumed.
			if (!currentMusicFilename.equals(fullName)) {
				fadeTimer.reset();
				if (currentMusic != null) {
					// Any track already fading is stopped and disposed before being replaced here.
					if (fadingMusic != null) {
						fadingMusic.stop();
						fadingMusic.dispose();
					}
					// The old track keeps playing as the fading one, starting from its volume at
					// the moment of the switch.
					fadingMusic = currentMusic;
					fadingMusicBaseVolume = fadingMusic.getVolume();
				}
				final FileHandle fileHandle = FileUtils.internal("music/" + fullName);
				currentMusic = Gdx.audio.newMusic(fileHandle);
				currentMusic.play();
				currentMusicFilename = fullName;
				currentMusic.setLooping(true);
			} else {
				if (currentMusic != null && !currentMusic.isPlaying()) {
					currentMusic.play();
				}
			}
		}
	}
	
	public static void update(float dTime) {
		if (curMC != null) {
			// An empty name stops music only when forced; otherwise whatever is playing keeps
			// going.
			if (curMC.music.length() == 0) {
				if (curMC.forceMusic) {
					stopMusic();
				}
			} else if (curMC.forceMusic) {
				playMusic(curMC.music);
			} else if (currentMusic == null || (currentMusic != null && !currentMusic.isPlaying())) {
				playMusic(curMC.music);
			}
		}
		final float fadeSpeed = 1.0f;
		if (curMC != null) {
			// The level eases at 1.0 per second: with target 1, current 0 and dTime 0.1, it rises
			// to 0.1 this frame.
			float diff = curMC.volume - curMCMusicVolume;
			if (Math.abs(diff) > fadeSpeed * dTime) {
				curMCMusicVolume += Math.signum(diff) * fadeSpeed * dTime;
			} else {
				curMCMusicVolume = curMC.volume;
			}
		} else {
			curMCMusicVolume = 0f;
		}
		final float musicReductionForPlayerFocus = 0.2f;
		// Final volume is musicVolume times 0.2 times the eased level, so values of 1 and 0.5 give
		// 0.1.
		float vol = musicVolume * musicReductionForPlayerFocus;
		vol *= curMCMusicVolume;
		if (currentMusic != null)
			currentMusic.setVolume(vol);
		fadeTimer.update(dTime);
		if (!fadeTimer.isFinished()) {
			curMCMusicVolume *= fadeTimer.percentageFinished();
			if (fadingMusic != null)
				fadingMusic.setVolume(fadingMusicBaseVolume * (1f - fadeTimer.percentageFinished()));
		} else {
			if (fadingMusic != null) {
				fadingMusic.stop();
				fadingMusic.dispose();
				fadingMusic = null;
			}
		}
	}

	public static void setMusicVolume(float mv) {
		musicVolume = mv;
	}
	
}
