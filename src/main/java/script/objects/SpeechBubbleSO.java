package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * sid, image and ttl are required; type is Speak when absent.
 */
public class SpeechBubbleSO extends ScriptObject {

    @Attribute
    public long sid;

    @Attribute
    public String image;

    @Attribute
    public float ttl;

    /**
     * The initialiser survives when the attribute is absent, giving Speak.
     */
    @Attribute(required = false)
    public Type type = Type.Speak;

    /**
     * Parsed by constant name, so XML values must match the case exactly.
     */
    public enum Type {
        Speak,
        Think,
        Plain
    }
}
