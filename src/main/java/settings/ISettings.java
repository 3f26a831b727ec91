package settings;

/**
 * User settings the game reads at start.
 */
public interface ISettings {
	/**
	 * No range is enforced here; the implementation decides what values mean.
	 */
	float getSoundVolume();

	float getMusicVolume();
}
