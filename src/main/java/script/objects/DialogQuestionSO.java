/*
 * Dialog step that also poses a question with positive and negative ids; its answer starts
 * Undecided until setAnswer changes it, and DialogQuestionConditionSO reads it back.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

public class DialogQuestionSO extends DialogSO {

    @Attribute
    public String positiveID;

    @Attribute
    public String negativeID;

    private ConditionSO.Condition answer = ConditionSO.Condition.Undecided;

    public void setAnswer(ConditionSO.Condition answer) {
        this.answer = answer;
    }

    public ConditionSO.Condition getAnswer() {
        return answer;
    }
}
