/*
 * Script step naming an item, with a required position element and sid; a missing one fails the
 * whole script's parse and yields an empty script.
 */
package script.objects;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import script.ScriptObject;

public class SpawnItemSO extends ScriptObject {

    @Attribute
    public String name;

    @Element
    public Vector2 position;

    @Attribute
    public long sid;


}
