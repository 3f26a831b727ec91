package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import ingame.Play;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;

@RunWith(RobolectricTestRunner.class)
public class ScreenAndBatchTest {
	private final List<String> log = new ArrayList<>();

	/** Logs what the game calls and hands over to fromInput or fromUpdate when they are set. */
	private class Probe extends Screen {
		final String name;
		Screen fromInput = this;
		Screen fromUpdate = this;

		Probe(String name) {
			super(null);
			this.name = name;
		}

		@Override
		public void setup() {
			log.add(name + ".setup");
		}

		@Override
		public void cleanup() {
			log.add(name + ".cleanup");
		}

		@Override
		public Screen input() {
			log.add(name + ".input");
			return fromInput;
		}

		@Override
		public Screen update(float dTime) {
			log.add(name + ".update");
			return fromUpdate;
		}

		@Override
		public void draw(MySpriteCache sc, MySpriteBatch sb, float dTime) {
			log.add(name + ".draw");
		}

		@Override
		public void onPause() {
		}

		@Override
		public void onResume() {
		}

		@Override
		public void resize(int width, int height) {
		}
	}

	@Test
	public void returnedScreenIsSetUpAfterTheOldIsCleanedUpAndNullEndsTheApp() throws Exception {
		Device d = new Device();
		// At 60 frames per second, 0.2 s is 12 frames, which lets the game start on its own screen
		// first.
		d.run(0.2f);
		Probe a = new Probe("a"), b = new Probe("b"), c = new Probe("c");
		a.fromInput = b;
		b.fromUpdate = c;
		// The private field is set directly, so a is never set up; the log starts at a.input.
		Play.declared(d.game().getClass(), "screen").set(d.game(), a);

		// A switching frame ends with the setup: the new screen is neither updated nor drawn in it.
		d.frame();
		// Because input already returned b, a is neither updated nor drawn.
		assertEquals(Arrays.asList("a.input", "a.cleanup", "b.setup"), log);
		log.clear();
		d.frame();
		// b.input returns b itself, so the frame goes on to update, and that hands over to c.
		assertEquals(Arrays.asList("b.input", "b.update", "b.cleanup", "c.setup"), log);
		log.clear();
		d.frame();
		assertEquals(Arrays.asList("c.input", "c.update", "c.draw"), log);
		assertSame(c, d.screen());

		// Null from input ends the app; 0.1 s gives it 6 frames to clean c up and finish the
		// activity.
		c.fromInput = null;
		assertFalse(d.activity.isFinishing());
		d.run(0.1f);
		assertTrue(log.contains("c.cleanup"));
		assertTrue(d.activity.isFinishing());
	}

	@Test
	public void beginWithAndEndWithLeaveTheDefaultShader() {
		Device d = new Device();
		d.run(0.2f);
		// The game's batch is read from its private sb field.
		MySpriteBatch sb = (MySpriteBatch) Play.field(d.game().getClass(), d.game(), "sb");
		ShaderProgram plain = sb.getDefaultShader();
		assertSame(plain, sb.getShader());

		sb.beginWith(1, 1);
		assertTrue(sb.isDrawing());
		assertNotSame(plain, sb.getShader());
		// A draw goes through while the swapped shader is bound.
		sb.draw(TextureLoader.loadPacked("entities", "whisp"), 0, 0);
		sb.endWith();
		assertFalse(sb.isDrawing());
		assertSame(plain, sb.getShader());
	}
}
