/*
 * Script step that branches: the executor checks condition and runs ifBlock on True or elseBlock
 * on False as a nested script, or waits while it is Undecided. Either block may be omitted, in
 * which case that outcome just moves on to the next step.
 */
package script.objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementUnion;

import script.Script;
import script.ScriptObject;

public class ConditionalSO extends ScriptObject {

    /**
     * The XML element name selects the concrete condition class; for example, an
     * itemFoundCondition element is read as ItemFoundConditionSO.
     */
    @ElementUnion({
            @Element(name = "itemFoundCondition", type = ItemFoundConditionSO.class),
            @Element(name = "signFoundCondition", type = SignFoundConditionSO.class),
            @Element(name = "boomerangFoundCondition", type = BoomerangFoundConditionSO.class),
            @Element(name = "dialogQuestionCondition", type = DialogQuestionConditionSO.class),
            @Element(name = "diamondsCollectedCondition", type = DiamondsCollectedConditionSO.class),
            @Element(name = "buyIAPCondition", type = BuyIAPConditionSO.class),
            @Element(name = "programmerEnergizedCondition", type = ProgrammerEnergizedConditionSO.class)
    })
    public ConditionSO condition;

    @Element(required = false)
    public Script ifBlock;

    @Element(required = false)
    public Script elseBlock;

}
