package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * Freezes the camera at its current position, or releases it.
 */
public class CameraFreezeSO extends ScriptObject {

    /**
     * Required. True freezes the camera, false releases it.
     */
    @Attribute
    public boolean enable;
}
