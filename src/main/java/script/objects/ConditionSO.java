/*
 * Base for the checks ConditionalSO evaluates; Undecided makes the executor retry next frame.
 */
package script.objects;

public abstract class ConditionSO {
    public abstract Condition check();

    public enum Condition {
        True,
        False,
        Undecided
    }
}
