/*
 * Loads every file under scripts/ whose name ends in xml, parses it and keys it by file name. get
 * adds the .xml suffix, so a script named intro is found under intro.xml. setup runs once, until
 * reload clears the map and loads again.
 */
package script;

import com.badlogic.gdx.files.FileHandle;

import java.util.HashMap;
import java.util.Map;

import utils.FileUtils;

public class ScriptRepository {
    private final ScriptParser parser = new ScriptParser();
    private final Map<String, Script> map = new HashMap<>();

    private boolean isSetup = false;

    public void setup() {
        if (isSetup) return;

        FileHandle[] files = FileUtils.internal("scripts/").list();
        for (FileHandle f : files) {
            if (f.name().endsWith("xml")) {
                Script script = parser.read(f);
                map.put(f.name(), script);
            }
        }

        isSetup = true;
    }

    public void reload() {
        assert(isSetup);

        isSetup = false;
        map.clear();
        setup();
    }

    public Script get(String name) {
        return map.get(name + ".xml");
    }
}
