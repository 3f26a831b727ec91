/*
 * Script step for one line of dialog: required id, speaker name, avatar and side, plus an optional
 * avatar scale and auto-continue time that stay null when omitted.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class DialogSO extends ScriptObject {
    @Attribute
    public String id;

    @Attribute
    public String avatarName;

    @Attribute
    public String avatar;

    @Attribute
    public boolean avatarRight;

    @Attribute(required = false)
    public Float avatarScalefactor;
    
    @Attribute(required = false)
    public Float autoContinueAfter;
}
