/*
 * Condition that mirrors the answer on a linked BuyIAPSO, staying Undecided while none is linked.
 */
package script.objects;

public class BuyIAPConditionSO extends ConditionSO {

    public BuyIAPSO iapOffer;

    @Override
    public Condition check() {
        return iapOffer != null ? iapOffer.getAnswer() : Condition.Undecided;
    }

}
