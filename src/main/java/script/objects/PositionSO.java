package script.objects;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import script.ScriptObject;

/**
 * Moves the object with the given sid to position; both are required.
 */
public class PositionSO extends ScriptObject {

    /**
     * Required: parsing fails when the sid attribute is absent.
     */
    @Attribute
    public long sid;

    @Element
    public Vector2 position;
}
