package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * Shows a question mark, or an exclamation mark when question is false or absent.
 */
public class ShowMarkSO extends ScriptObject {

    /**
     * Required attribute; a missing sid makes the script fail parsing.
     */
    @Attribute
    public long sid;

    @Attribute(required = false)
    public boolean question;
}
