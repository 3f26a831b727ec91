/*
 * Script step whose attributes are all optional: a time, four button flags and an sid; omitted
 * ones default to zero or false, so sid is 0 when none is given.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class ControlSO extends ScriptObject {
    @Attribute(required = false)
    public float time;

    @Attribute(required = false)
    public boolean left;

    @Attribute(required = false)
    public boolean right;

    @Attribute(required = false)
    public boolean actionA;

    @Attribute(required = false)
    public boolean actionB;

    @Attribute(required = false)
    public long sid;
}
