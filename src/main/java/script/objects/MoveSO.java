/*
 * Script step for the object with the given sid at a required speed; turnSpeed and length default
 * to zero and direction to null when omitted.
 */
package script.objects;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import script.ScriptObject;

public class MoveSO extends ScriptObject {

    @Attribute
    public long sid;

    @Attribute
    public float speed;

    @Attribute(required = false)
    public float turnSpeed;

    @Attribute(required = false)
    public float length;

    @Element(required = false)
    public Vector2 direction;
}
