/*
 * Script step with a required start position and target, both read as Vector2 elements.
 */
package script.objects;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Element;

import script.ScriptObject;

public class SpawnBoomerangSO extends ScriptObject {

    @Element
    public Vector2 position;

    @Element
    public Vector2 target;
}
