/*
 * Script step that names a script by its required name attribute.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class FinishScriptSO extends ScriptObject {

    @Attribute
    public String name;
}
