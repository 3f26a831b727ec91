package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * Removes the entity with the given sid.
 */
public class RemoveSO extends ScriptObject {

    /**
     * Required attribute; a script element without sid fails to parse.
     */
    @Attribute
    public long sid;
}
