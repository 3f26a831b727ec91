/*
 * Script step carrying one required intensity value read from an XML attribute.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class CameraHitSO extends ScriptObject {
    @Attribute
    public float intensity;
}
