/*
 * Script step with a required tip type, button and text; type and button are read from attribute
 * text as enum constants.
 */
package script.objects;

import hud.ControlTip;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class ControlTipSO extends ScriptObject {
    @Attribute
    public ControlTip.ControlTipType type;

    @Attribute
    public ControlTip.ControlTipButton button;

    @Attribute
    public String text;
}
