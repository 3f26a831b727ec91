/*
 * Loads settings of type S from settings.xml under the resolver's external prefix. It falls back
 * to the subclass's defaults when the file is absent, cannot be read or fails to deserialize;
 * those errors are printed, not thrown.
 */
package settings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import org.simpleframework.xml.Serializer;

import utils.FileUtils;
import utils.IActionResolver;

public abstract class SettingsParser<S extends ISettings> {

    protected abstract S createDefaultSettings();

    /**
     * The Class argument is needed because S is erased at runtime, so the serializer must be told
     * which type to build.
     */
    public S read(IActionResolver actionResolver, Class<S> type) {
        Serializer serializer = FileUtils.getSerializer(true);
        FileHandle fileHandle = Gdx.files.external(actionResolver.getExternalPrefix() + "settings.xml");
        S settings;
        if (!fileHandle.exists()) {
            settings = createDefaultSettings();
        } else {
            String xml;
            try {
                xml = fileHandle.readString();
            } catch (GdxRuntimeException e) {
                e.printStackTrace();
                settings = createDefaultSettings();
                // Returns at once so the parse step below never runs without a string.
                return settings;
            }
            try {
                settings = serializer.read(type, xml);
            } catch (Exception e) {
                e.printStackTrace();
                settings = createDefaultSettings();
            }
        }
        return settings;
    }
}
