package utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds named states and keeps at most one active; only the active state is updated and asked for
 * progress.
 */
public class StateMachine {

	private final Map<String, State> map = new HashMap<String, State>();
	private Pair<String, State> active = null;
	/**
	 * Single reused pair, so switching states allocates nothing; active always points at this
	 * instance once set.
	 */
	private final Pair<String, State> tmpActive = new Pair<String, State>();
	
	/**
	 * adds a state to the collection.
	 * as soon as an name is used a second time, the first state is overwritten, without warning.
	 * @param name: the name (or id) of the state
	 * @param state
	 * @param activate: if true: activate state
	 */
	public void addState(String name, State state, boolean activate) {
		addState(name, state);
		
		if (activate)
			setState(name);
	}

	/**
	 * adds a state to the collection.
	 * as soon as an name is used a second time, the first state is overwritten, without warning.
	 * @param name: the name (or id) of the state
	 * @param state
	 */
	public void addState(String name, State state) {
		map.put(name, state);
	}
	
	public float percentageFinished() {
		// Reports 0 before any state has been activated.
		return active == null || active.second == null ? 0 : active.second.percentageFinished();
	}
	
	public void update(float dTime) {
		if (active == null)
			return;

		// A non-null return names the next state; it must already be registered.
		String nextName = active.second.update(dTime);
		if (nextName != null) {
			State nextState = map.get(nextName);
			
			assert nextState != null;

			// Order matters: the old state leaves before the new one enters, so shared resources
			// are released first.
			active.second.onLeave();

			// Transitions from update never pass a payload and never call reset, unlike setState
			// with restart.
			nextState.onEnter(null);
			
			// reuses the single pair instance
			active = tmpActive;
			active.first = nextName;
			active.second = nextState;
		}
	}
	
	public void setState(String name, boolean restart, Object payload) {
		State newState = map.get(name);
		assert newState != null;
		
		// Selecting the already active state is a no-op unless restart is true, so onEnter is not
		// repeated.
		if (active == null || restart || active.second != newState) {
			if (active != null)
				active.second.onLeave();
			
			// Reset runs after the previous state's onLeave, which matters when restarting the
			// same state.
			if (restart) {
				newState.reset();
			}
			newState.onEnter(payload);
			
			// reuses the single pair instance
			active = tmpActive;
			active.first = name;
			active.second = newState;
		}
	}
	
	public void setState(String name, Object payload) {
		setState(name, false, payload);
	}
	
	public void setState(String name, boolean restart) {
		setState(name, restart, null);
	}

	public void setState(String name) {
		setState(name, false);
	}
	
	public boolean isActive(String string) {
		// Compares by name, so two names mapped to one state object are told apart.
		return active != null && active.first.equals(string);
	}

	private static abstract class State {
		public State() {}
		
		/**
		 * @return a state identifier (string) if that state is to be changed/switched to, null else.
		 */
		public String update(float dTime) {
			return null;
		}

		public void onLeave() {}
		public void onEnter(Object payload) {}
		
		protected float percentageFinished() { return 0; }
		
		protected void reset() { }
	}
	
	public static class BaseState extends State {
		public BaseState() {}
	}

	public static class TimedState extends State {
		private final Timer t;
		
		private final String next;
		
		public TimedState(float ttl, String next) {
			assert ttl >= 0;

			this.t = new Timer(ttl);
			this.next = next;
		}
		
		@Override
		public void onEnter(Object payload) {
			this.t.reset();
		}
		
		@Override
		protected float percentageFinished() {
			return this.t.percentageFinished();
		}

		/**
		 * Final so subclasses add logic through onUpdate and cannot skip the timer handling.
		 */
		@Override
		public final String update(float dTime) {
			this.t.update(dTime);
			
			String result;
			// Expiry wins over onUpdate; the timer is reset so re-entering starts a full duration
			// again.
			if (t.isFinished()) {
				this.t.reset();
				result = next;
			} else {
				result = this.onUpdate(dTime);
				if (result != null) {
					// Resetting here means a later return to this state starts with a full timer.
					this.t.reset();
				} else {
					result = null;
				}
			}
			
			return result;
		}
		
		public String onUpdate(float dTime) {
			return null;
		}
		
		@Override
		protected void reset() {
			this.t.reset();
		}
	}
}
