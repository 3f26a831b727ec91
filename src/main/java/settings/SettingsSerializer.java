/*
 * Writes a settings object as XML to the same settings.xml under the external prefix that
 * SettingsParser reads.
 */
package settings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.OutputStream;

import org.simpleframework.xml.Serializer;

import utils.FileUtils;
import utils.IActionResolver;

public class SettingsSerializer {

    private final ISettings settings;

    public SettingsSerializer(ISettings s) {
        this.settings = s;
    }

    public void write(IActionResolver actionResolver) {
        Serializer serializer = FileUtils.getSerializer(true);
        FileHandle fileHandle = Gdx.files.external(actionResolver.getExternalPrefix() + "settings.xml");
        // The false argument overwrites rather than appends; any serialization failure is only
        // printed, so the caller gets no signal.
        OutputStream outputStream = fileHandle.write(false);
        try {
            serializer.write(settings, outputStream);
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
