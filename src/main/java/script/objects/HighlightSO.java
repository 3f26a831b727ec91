package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * Turns highlighting on or off globally.
 */
public class HighlightSO extends ScriptObject {

    /**
     * Required. True turns highlighting on, false off.
     */
    @Attribute
    public boolean enable;
}
