package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * Pauses the script for time seconds.
 */
public class SleepSO extends ScriptObject {

    /**
     * Required; a sleep element without time fails to parse.
     */
    @Attribute
    public float time;
}
