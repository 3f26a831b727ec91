/*
 * Condition evaluated live on each check: it gets the EntityManager through SL.get, takes its
 * first Programmer, and returns True if that programmer is energized, else False.
 */
package script.objects;

import entities.EntityManager;
import entities.npcs.Programmer;

import servicelocator.SL;

public class ProgrammerEnergizedConditionSO extends ConditionSO {
    @Override
    public Condition check() {
        EntityManager manager = SL.get(EntityManager.class);
        Programmer programmer = manager.getFirst(Programmer.class);
        return programmer.isEnergized() ? Condition.True : Condition.False;
    }
}
