/*
 * Supplies a fresh AndroidSettings as the fallback for the generic settings reader.
 */
package settings;

public class AndroidSettingsParser extends SettingsParser<AndroidSettings> {

    @Override
    protected AndroidSettings createDefaultSettings() {
        return new AndroidSettings();
    }

}
