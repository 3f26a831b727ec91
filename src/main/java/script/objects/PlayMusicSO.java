package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * name is optional; null releases the scripted music.
 */
public class PlayMusicSO extends ScriptObject {

    /**
     * Leaving the attribute out makes name null, which releases the scripted music.
     */
    @Attribute(required = false)
    public String name;
}
