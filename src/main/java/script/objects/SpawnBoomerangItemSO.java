/*
 * Script step read by Simple XML, carrying a spawn point and an optional script string.
 */
package script.objects;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import script.ScriptObject;

/**
 * Position is required; script may be null.
 */
public class SpawnBoomerangItemSO extends ScriptObject {
    /**
     * Parsed from a child element, not an attribute.
     */
    @Element
    public Vector2 position;

    @Attribute(required = false)
    public String script;
}
