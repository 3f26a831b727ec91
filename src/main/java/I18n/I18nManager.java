/*
 * Looks up UI text by key in two libGDX I18NBundles, one for menus and one for dialogs, both
 * loaded from internal files with a fixed English locale. The bundles load lazily on the first
 * lookup. Until clear() is called they are shared by every later lookup.
 */
package I18n;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.Locale;
import java.util.MissingResourceException;

public class I18nManager {
	
	private static I18NBundle menusBundle, dialogsBundle;
	
	private static boolean isSetup = false;

	/**
	 * Runs at the start of every lookup, but loads only while isSetup is false, so the files are
	 * read once per clear() cycle.
	 */
	private static void setup() {
		if (!isSetup) {
			Locale locale = new Locale("en");

			menusBundle = I18NBundle.createBundle(Gdx.files.internal("I18n/menus"), locale);
			dialogsBundle = I18NBundle.createBundle(Gdx.files.internal("I18n/dialogs"), locale);
			isSetup = true;
		}
	}
	
	public static String getMenu(String id) {
		setup();
		
		String s;
		
		try {
			s = menusBundle.get(id);
		} catch (MissingResourceException e) {
			e.printStackTrace();
			// A key missing from the bundle does not end the lookup: the stack trace is printed
			// and the key comes back marked, so "play" is shown as "[REPLACE]play".
			s = "[REPLACE]" + id;
		}
		
		return s;
	}
	
	/**
	 * Only resets the flag: the old bundles stay in place until the next getMenu or getDialog call
	 * reloads both files.
	 */
	public static void clear() {
		isSetup = false;
	}
	
	public static String getDialog(String id) {
		setup();
		
		String s;
		
		try {
			s = dialogsBundle.get(id);
		} catch (MissingResourceException e) {
			e.printStackTrace();
			s = "[REPLACE]" + id;
		}
		
		return s;
	}
}
