/*
 * Script step holding required label text and a required position element read as a Vector2.
 */
package script.objects;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import script.ScriptObject;

public class LabelSO extends ScriptObject {

    @Element
    public Vector2 position;

    @Attribute
    public String text;

}
