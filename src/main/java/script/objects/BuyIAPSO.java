package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

/**
 * Script step carrying a purchase identifier; its answer starts Undecided and changes only through
 * setAnswer, and BuyIAPConditionSO reads it via getAnswer.
 */
public class BuyIAPSO extends ScriptObject {

    @Attribute
    public String identifier;
    private ConditionSO.Condition answer = ConditionSO.Condition.Undecided;

    public void setAnswer(ConditionSO.Condition answer) {
        this.answer = answer;
    }

    public ConditionSO.Condition getAnswer() {
        return answer;
    }
}
