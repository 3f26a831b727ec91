/*
 * Lets a Connection reach the live triggerable built from this data.
 */
package entities.trigger;

public interface ITriggerableData {
	public ITriggerable getTriggerable();
}
