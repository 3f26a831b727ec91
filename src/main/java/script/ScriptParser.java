/*
 * Turns a script file into a Script with the Simple XML serializer; if reading the file or parsing
 * it fails, it prints the stack trace and returns an empty script, so a bad file yields an empty
 * script instead of an exception.
 */
package script;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.LinkedList;

import org.simpleframework.xml.Serializer;

import utils.FileUtils;

public class ScriptParser {

    private final Serializer serializer = FileUtils.getSerializer(false);

    public Script read(FileHandle fileHandle) {
        Script script;
        try {
            String source = fileHandle.readString();
            try {
                script = serializer.read(Script.class, source);
            } catch (Exception e) {
                e.printStackTrace();
                script = new Script(new LinkedList<>(), false, false);
            }
        } catch (GdxRuntimeException e) {
            e.printStackTrace();
            script = new Script(new LinkedList<>(), false, false);
        }
        return script;
    }
}
