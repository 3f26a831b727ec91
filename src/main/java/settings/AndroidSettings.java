/*
 * Holds the Android sound volume, music volume and button width as XML attributes for the Simple
 * XML serializer; the no-argument constructor supplies the defaults used when no saved settings
 * exist.
 */
package settings;

import org.simpleframework.xml.Attribute;

public class AndroidSettings implements ISettings {

	@Attribute private float soundVolume;
    @Attribute private float musicVolume;

    @Attribute private float buttonWidth;

	/**
	 * Defaults are full volume (1) for both sound and music and a button width of 2.5.
	 */
	public AndroidSettings() {
        soundVolume = 1;
        musicVolume = 1;
        buttonWidth = 2.5f;
	}

    @Override
    public float getSoundVolume() {
        return soundVolume;
    }

    public void setSoundVolume(float soundVolume) {
        this.soundVolume = soundVolume;
    }

    @Override
    public float getMusicVolume() {
        return musicVolume;
    }

    public void setMusicVolume(float musicVolume) {
        this.musicVolume = musicVolume;
    }

    public float getButtonWidth() {
        return buttonWidth;
    }

    public void setButtonWidth(float buttonWidth) {
        this.buttonWidth = buttonWidth;
    }
}
