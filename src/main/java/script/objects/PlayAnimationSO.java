/*
 * Script step naming an animation for a sid, with an optional flippedX flag that defaults to
 * false.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class PlayAnimationSO extends ScriptObject {
    @Attribute
    public long sid;

    @Attribute
    public String animation;

    @Attribute(required = false)
    public boolean flippedX;
}
