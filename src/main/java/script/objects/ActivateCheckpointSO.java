/*
 * Script step read from XML naming a checkpoint by sid and whether to activate it.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class ActivateCheckpointSO extends ScriptObject {
    @Attribute
    public long sid;

    @Attribute
    public boolean activate;
}
