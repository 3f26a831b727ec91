// Stand-in for the phone: builds the launcher activity under Robolectric, hands the GL stand-in to
// libGDX's own Android backend, drives frames at a steady 60 per second so that game time passes,
// feeds touches and keys to the GL view, and prints each screen change.
package stubs;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import nubs.earlyaccess.AndroidLauncher;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

public class Device {
	public static final int WIDTH = 800;
	public static final int HEIGHT = 480;
	private static final long FRAME_MILLIS = 1000 / 60;

	public final ActivityController<AndroidLauncher> controller;
	public final AndroidLauncher activity;
	private final AndroidGraphics graphics;
	private final GL10 gl;
	private Object shown;

	public Device() {
		// The phone's media player: every music file plays for ten minutes (short looping tracks
		// would flood Robolectric's looper with their restart events).
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
		activity = controller.get();
		graphics = (AndroidGraphics) activity.getGraphics();
		GL20 gl20 = GLStandIn.create();
		gl = (GL10) gl20;
		graphics.setGL20(gl20);
		graphics.onSurfaceChanged(gl, WIDTH, HEIGHT);
		printScreenChange();
	}

	/** The screen that the game shows now. */
	public Object screen() {
		try {
			Field f = activity.getApplicationListener().getClass().getDeclaredField("screen");
			f.setAccessible(true);
			return f.get(activity.getApplicationListener());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public ApplicationListener game() {
		return activity.getApplicationListener();
	}

	public void frame() {
		// Robolectric's clock, which the game's timers read, moves with the wall clock's frame.
		try {
			Thread.sleep(FRAME_MILLIS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		ShadowLooper.idleMainLooper(FRAME_MILLIS, TimeUnit.MILLISECONDS);
		graphics.onDrawFrame(gl);
		printScreenChange();
	}

	public void run(float seconds) {
		for (int i = 0; i < seconds * 60; i++) {
			frame();
		}
	}

	/** Runs frames until the game shows a screen of the given class, for at most 30 seconds. */
	public <S> S runUntil(Class<S> screenClass) {
		for (int i = 0; i < 30 * 60 && !screenClass.isInstance(screen()); i++) {
			frame();
		}
		return screenClass.cast(screen());
	}

	public void touch(int action, float x, float y) {
		long t = android.os.SystemClock.uptimeMillis();
		view().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** Touches (x, y) in screen pixels, y down, for a few frames and lets go. */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		run(0.1f);
		touch(MotionEvent.ACTION_UP, x, y);
		run(0.1f);
	}

	public void key(int action, int androidKeycode) {
		long t = android.os.SystemClock.uptimeMillis();
		view().dispatchKeyEvent(new KeyEvent(t, t, action, androidKeycode, 0));
	}

	public void press(int androidKeycode) {
		key(KeyEvent.ACTION_DOWN, androidKeycode);
		run(0.1f);
		key(KeyEvent.ACTION_UP, androidKeycode);
		run(0.1f);
	}

	private View view() {
		return graphics.getView();
	}

	private void printScreenChange() {
		Object s = screen();
		if (s != shown) {
			System.out.println("screen: " + (s == null ? "none" : s.getClass().getName()));
			shown = s;
		}
	}
}
