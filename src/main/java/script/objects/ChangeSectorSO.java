package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * Changes to the sector at toX, toY; both are required.
 */
public class ChangeSectorSO extends ScriptObject {

    /**
     * Required, so a step missing toX or toY fails to read.
     */
    @Attribute
    public int toX;

    @Attribute
    public int toY;
}
