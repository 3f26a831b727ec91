package script.objects;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Element;

import script.ScriptObject;

/**
 * Spawns the wisp at the required position.
 */
public class SpawnWispSO extends ScriptObject {
    /**
     * Read as a child element holding the vector's fields; required.
     */
    @Element
    public Vector2 position;
}
