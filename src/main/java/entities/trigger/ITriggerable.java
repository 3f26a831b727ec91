/*
 * Receives the state each time a connected trigger's callback fires.
 */
package entities.trigger;

public interface ITriggerable {
	public void trigger(ITrigger.TriggerState state);
}
