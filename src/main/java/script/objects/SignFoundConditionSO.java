/*
 * Condition that is True when the save data marks the sign at index as collected, else False.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import persistence.player.SaveManager;

public class SignFoundConditionSO extends ConditionSO {
    @Attribute
    public int index;

    @Override
    public Condition check() {
        return SaveManager.isSignCollected(index) ? Condition.True : Condition.False;
    }
}
