/*
 * Script step describing a test of one coordinate, X or Y, of the sid's position against value
 * using GTE or LTE; all four attributes are required.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class SleepUntilPositionSO extends ScriptObject {

    public enum Coordinate {
        X, Y
    }

    public enum Comparator {
        GTE, LTE
    }

    @Attribute
    public long sid;

    @Attribute
    public Coordinate coordinate;

    @Attribute
    public Comparator comparator;

    @Attribute
    public float value;
}
