package servicelocator;

import java.util.HashMap;
import java.util.Map;

// This is a simple service locator
// We use it to avoid using a singleton pattern, while still having global access
// in a controlled way
public class SL
{
	/**
	 * Created lazily on first use and never replaced, so clear() empties the same instance.
	 */
	private static SL instance = null;
	private static boolean hardened = false;

	private final Map<Class<?>, Object> map = new HashMap<Class<?>, Object>();

	private SL() {

	}

	private <S> void register_(Class<S> c, S s) {
		// Registering the same class twice replaces the earlier service.
		map.put(c, s);
	}

	@SuppressWarnings("unchecked")
	private <S> S get_(Class<S> c) {
		return (S)map.get(c);
	}

	private void clear_() {
		map.clear();
	}

	// removes all registered services and allows registering again
	public static void clear() {
		getInstance().clear_();
		// Resets the flag so a fresh set of services can be registered.
		hardened = false;
	}

	public static <S> void register(Class<S> c, S s)
	{
		// Registration is only checked while unhardened, and only when assertions are enabled.
		assert !hardened;
		getInstance().register_(c,s);
	}

	public static <S> S get(Class<S> c) {
		// Lookups assume harden() was called; a missing class returns null rather than throwing.
		assert hardened;
		return getInstance().get_(c);
	}

	private static SL getInstance() {
		if (instance == null)
			instance = new SL();
		return instance;
	}
	
	public static void harden() {
		hardened = true;
	}
	
	public static boolean isHardened() {
		return hardened;
	}

}
