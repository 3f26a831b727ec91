/*
 * Script step naming a sound with a required volume; position is optional and null when its
 * element is omitted.
 */
package script.objects;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import script.ScriptObject;

public class PlaySoundSO extends ScriptObject {

    @Attribute
    public String name;

    @Attribute
    public float volume;

    @Element(required = false)
    public Vector2 position;
}
