/*
 * Launches the app on a stubbed device, lets it run 0.2 s, and checks that the main menu is on
 * show with four buttons, the first labelled with the menu text for "startHeader", and with the
 * title music chosen.
 */
package menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import I18n.I18nManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;
import utils.Screen;

@RunWith(RobolectricTestRunner.class)
public class MainmenuTest {
	@Test
	public void launcherBringsUpTheMainMenuWithTitleMusic() {
		Device d = new Device();
		d.run(0.2f);

		assertTrue(d.screen() instanceof MainmenuScreen);
		assertEquals(4, MenuTaps.buttons(d).size());
		assertEquals(I18nManager.getMenu("startHeader"), MenuTaps.buttons(d).get(0).getText().toString());
		assertEquals("title", ((Screen) d.screen()).getMusicChoice().music);
	}
}
