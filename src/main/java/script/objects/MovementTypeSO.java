/*
 * Script step assigning a Hero movement type, read as an enum, to a sid.
 */
package script.objects;

import entities.hero.Hero;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class MovementTypeSO extends ScriptObject {

    @Attribute
    public long sid;

    @Attribute
    public Hero.MovementType type;

}
