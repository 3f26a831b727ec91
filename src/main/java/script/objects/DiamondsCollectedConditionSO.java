/*
 * Condition comparing the saved money total with amount: True when money is at least amount, for
 * example 10 against 10, else False.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import persistence.player.SaveManager;

public class DiamondsCollectedConditionSO extends ConditionSO {

    @Attribute
    public int amount;

    @Override
    public Condition check() {
        return SaveManager.getMoney() >= amount ? Condition.True : Condition.False;
    }
}
