/*
 * Script step with a required duration and a Curtain fade type read as an enum.
 */
package script.objects;

import curtain.Curtain;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class FadeSO extends ScriptObject {

    @Attribute
    public float time;

    @Attribute
    public Curtain.FadeType fadeType;
}
