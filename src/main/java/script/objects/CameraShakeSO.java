/*
 * Script step describing a shake by time, intensity and rise percentage, all required;
 * fallPercentage is optional and stays null when omitted.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class CameraShakeSO extends ScriptObject {

    @Attribute
    public float time;

    @Attribute(required = false)
    public Float fallPercentage;

    @Attribute
    public float intensity;

    @Attribute
    public float risePercentage;
    
}
