/*
 * Condition that is True when the save data reports the item with the given name as collected,
 * else False.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import persistence.player.SaveManager;

public class ItemFoundConditionSO extends ConditionSO {
    @Attribute
    public String name;

    @Override
    public Condition check() {
        return SaveManager.isItemCollected(name) ? Condition.True : Condition.False;
    }
}
