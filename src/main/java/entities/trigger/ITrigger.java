package entities.trigger;

/**
 * Something that fires its callbacks, e.g. a lever or a pressure plate.
 */
public interface ITrigger {
	enum TriggerState {
		On, Off, Switch
	}

	interface ITriggerCallback {
		void onTrigger(TriggerState state);
	}

	/**
	 * This interface can add callbacks but not remove them.
	 */
	void addCallback(ITriggerCallback cb);
}
