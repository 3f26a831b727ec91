// The start command's host: runs the launcher on the Device stand-in for -Dseconds (default 10)
// and feeds it -Devents, a list like "1.5 tap 400 240; 3 key BACK" (times in seconds, keys by
// their android.view.KeyEvent name without KEYCODE_).
package stubs;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceRun {
	@Test
	public void run() {
		Device d = new Device();
		float now = 0;
		for (String event : System.getProperty("events", "").split(";")) {
			String[] w = event.trim().split("\\s+");
			if (w.length < 2) {
				continue;
			}
			d.run(Float.parseFloat(w[0]) - now);
			now = Float.parseFloat(w[0]);
			System.out.println("event: " + event.trim());
			if (w[1].equals("tap")) {
				d.tap(Float.parseFloat(w[2]), Float.parseFloat(w[3]));
			} else if (w[1].equals("key")) {
				d.press(KeyEvent.keyCodeFromString("KEYCODE_" + w[2]));
			}
		}
		d.run(Float.parseFloat(System.getProperty("seconds", "10")) - now);
	}
}
