package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * enable is required; instant is optional and false when absent.
 */
public class SetLetterboxSO extends ScriptObject {

    /**
     * Required, so omitting enable is a parse error, not false.
     */
    @Attribute
    public boolean enable;

    @Attribute(required = false)
    public boolean instant;
}
