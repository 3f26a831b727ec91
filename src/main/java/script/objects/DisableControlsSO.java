/*
 * Script step with five optional except flags, each false when omitted; EnableControlsSO carries
 * the same five flags with the same defaults.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class DisableControlsSO extends ScriptObject {

    @Attribute(required = false)
    public boolean exceptLeft;

    @Attribute(required = false)
    public boolean exceptRight;

    @Attribute(required = false)
    public boolean exceptActionA;

    @Attribute(required = false)
    public boolean exceptActionB;

    @Attribute(required = false)
    public boolean exceptMinimap;
}
