/*
 * Script step naming a particle effect at a required position, with an optional fastForwardBegin
 * flag that is false when omitted.
 */
package script.objects;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import script.ScriptObject;

public class SpawnParticleSO extends ScriptObject {

    @Attribute
    public String name;

    @Element
    public Vector2 position;

    @Attribute(required = false)
    public boolean fastForwardBegin;
}
