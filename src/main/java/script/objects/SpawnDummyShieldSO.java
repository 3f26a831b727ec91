/*
 * Script step with a required position element, sid and facingRight attribute; if any is missing,
 * parsing fails and the script loads with no steps.
 */
package script.objects;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import script.ScriptObject;

public class SpawnDummyShieldSO extends ScriptObject {
    @Element
    public Vector2 position;

    @Attribute
    public long sid;

    @Attribute
    public boolean facingRight;
}
