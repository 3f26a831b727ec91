/*
 * Keeps named debug flags, each bound to a key, in a static map, and toggles them from the
 * keyboard while DSM enables debug flags. Code registers a flag with add and reads it with
 * isActive.
 */
package utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;

import debug.DSM;

import java.util.HashMap;
import java.util.Map;

// enables easy activation of debug options found in code
public class DFM {

	private static class Flag {

		private final int key;
		private boolean active;
		@SuppressWarnings("unused")
		private final String name;

		public Flag(int key, boolean active, String name) {
			this.key = key;
			this.active = active;
			this.name = name;
		}

		public void toggle() {
			this.active = !this.active;
		}

	}

	private static final Map<String,Flag> map = new HashMap<String, Flag>();

	// left control + a flag's key toggles that flag
	public static void input() {
		if (!DSM.isEnableDfm()) {
			return;
		}
		
		// Every flag is checked on the same press, so flags that share a key toggle together.
		for (Flag flag : map.values()) {
			if (Gdx.input.isKeyPressed(Keys.CONTROL_LEFT)
					&& InputUtils.isKeyReleased(flag.key)) {
				flag.toggle();
			}
		}
	}
	
	public static void add(int key, String name) {
		// A flag starts inactive; adding an existing name replaces it and loses its state.
		map.put(name, new Flag(key, false, name));
	}
	
	public static boolean isActive(String flagName) {
		Flag flag = map.get(flagName);
		// Unknown names read as inactive, and enable and disable ignore them.
		return flag == null ? false : flag.active;
	}
	
	public static void enable(String flagName) {
		Flag flag = map.get(flagName);
		if (flag != null) {
			flag.active = true;
		}
	}
	
	public static void disable(String flagName) {
		Flag flag = map.get(flagName);
		if (flag != null) {
			flag.active = false;
		}
	}

}
