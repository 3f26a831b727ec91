/*
 * Condition that returns the answer stored on a linked DialogQuestionSO, or Undecided while none
 * is linked.
 */
package script.objects;

public class DialogQuestionConditionSO extends  ConditionSO {

    public DialogQuestionSO question;

    @Override
    public Condition check() {
        return question != null ? question.getAnswer() : Condition.Undecided;
    }

}
