package script.objects;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import script.ScriptObject;

/**
 * Position is required; dir is in radians and 0 when absent.
 */
public class SpawnWormSO extends ScriptObject {
    @Element
    public Vector2 position;

    /**
     * Radians; a missing attribute keeps the float default of 0.
     */
    @Attribute(required = false)
    public float dir;
}
