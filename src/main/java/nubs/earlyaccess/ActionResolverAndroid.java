/*
 * Supplies the Android side of the mobile action resolver: method tracing through
 * android.os.Debug, millimetre-to-pixel conversion from screen density, Java XML readers and
 * writers, Android settings and the Android options screen. The screen setup, lights-out, texture
 * packing and gamepad hooks do nothing, and getGamepadInput returns null. Settings are parsed on
 * first use and cached, and the control button width is read from them.
 */
package nubs.earlyaccess;

import android.os.Debug;

import com.badlogic.gdx.Gdx;

import control.ActionResolverMobile;
import control.IGamepadInput;

import menu.AndroidOptionsScreen;
import menu.Background;

import settings.AndroidSettings;
import settings.AndroidSettingsParser;

import utils.Screen;

import xml.IXMLReader;
import xml.IXMLWriter;
import xml.java.JavaXMLReader;
import xml.java.JavaXMLWriter;

public class ActionResolverAndroid extends ActionResolverMobile {
	private AndroidSettings ds = null;

	@Override
	public void startMethodTracing(String tracename) {
		// The second argument is the trace buffer size in bytes.
		Debug.startMethodTracing(tracename, 10000000);
	}

	@Override
	public void stopMethodTracing() {
		Debug.stopMethodTracing();
	}

	@Override
	public float convertMMtoPixels(float mm) {
		// getPpcX gives pixels per centimetre, so the result is divided by 10. For example, 5 mm
		// at 160 ppc gives 5 * 160 / 10 = 80 pixels.
		return mm * Gdx.graphics.getPpcX() / 10f;
	}

	@Override
	public void lightsOut() {
	}

	@Override
	public void setupScreen() {
	}

	@Override
	public IXMLReader createXMLReader() {
		return new JavaXMLReader(this);
	}

	@Override
	public IXMLWriter createXMLWriter() {
		return new JavaXMLWriter();
	}

	@Override
	public String getExternalPrefix() {
		return "";
	}

	@Override
	public void packTextures(String folder) {
	}

	@Override
	public AndroidSettings getSettings() {
		// Parsed on the first call only; later calls, including those from
		// getControlButtonWidthCM, return the same object.
		if (ds == null) {
			AndroidSettingsParser dsp = new AndroidSettingsParser();
			this.ds = dsp.read(this, AndroidSettings.class);
		}

		return ds;
	}

	@Override
	public Screen getOptionsScreen(Background bg) {
		return new AndroidOptionsScreen(this, bg);
	}

	@Override
	public void bringDownGamepad() {
		// No Gamepad
	}

	@Override
	public void setupGamepad() {
		// No Gamepad
	}

	@Override
	public IGamepadInput getGamepadInput() {
		// Callers get null here because Android has no gamepad input.
		return null;
	}

	@Override
	public float getControlButtonWidthCM() {
		return getSettings().getButtonWidth();
	}
}
