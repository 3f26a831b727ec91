/*
 * Lets a Connection reach the live trigger built from this data.
 */
package entities.trigger;

public interface ITriggerData {
	public ITrigger getTrigger();
}
