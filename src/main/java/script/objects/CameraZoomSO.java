/*
 * Script step whose offset, multiplicator, speed and instant attributes are all optional; any
 * omitted one keeps its Java default of zero or false.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class CameraZoomSO extends ScriptObject {
    @Attribute(required = false)
    public float offset;

    @Attribute(required = false)
    public float multiplicator;

    @Attribute(required = false)
    public float speed;

    @Attribute(required = false)
    public boolean instant;
}
