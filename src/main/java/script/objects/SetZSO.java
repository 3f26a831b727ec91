/*
 * Script step giving a sid a required integer z value.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class SetZSO extends ScriptObject {

    @Attribute
    public long sid;

    @Attribute
    public int z;

}
