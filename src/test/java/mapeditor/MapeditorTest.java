package mapeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;

import debug.DSM;

import entities.Diamond;
import entities.Entity;
import entities.EntityManager;
import entities.Wisp;
import entities.hero.Hero;
import entities.worm.Worm;

import ingame.IngameScreen;
import ingame.Play;

import java.io.File;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import mapeditor.modes.ConnectionMode;
import mapeditor.modes.DefaultPlacingMode;
import mapeditor.modes.GroundMode;
import mapeditor.modes.MapeditorMode;

import minimap.InstantTravelMinimap;

import music.MusicChoice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import persistence.sectors.EntityContainer;
import persistence.sectors.MapParser;

import screens.LoadingScreen;

import servicelocator.SL;

import stubs.Device;

import utils.FileUtils;
import utils.IActionResolver;
import utils.Screen;

import world.World;

import xml.IXMLReader;

/**
 * The production settings keep the editor out of the game (no F2), so these tests hand the running
 * game a new Mapeditor the way IngameScreen's F2 path does, then type and click as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class MapeditorTest {
	/**
	 * The folder that sector (1,30) is saved to. The minimap test expects sector (2,30) to give
	 * "s002_030_1_1".
	 */
	private final File sectorDir = new File(DSM.getAbsoluteSectorPath(), "s001_030_1_1");
	/** The outermost folder of the DSM path that the tests create, removed afterwards. */
	private File created;

	@Before
	public void rememberWhatExists() {
		// If the folder is already there, the test stops, so the cleanup never removes a folder
		// this test did not create.
		assertFalse("the editor's save folder exists before the test: " + sectorDir, sectorDir.exists());
		// Walks up to the outermost missing ancestor, so the cleanup also removes every parent
		// folder that saving creates.
		created = sectorDir;
		while (!created.getParentFile().exists()) {
			created = created.getParentFile();
		}
	}

	@After
	public void removeWhatWasWritten() {
		// created stays null when the check in rememberWhatExists fails, and then nothing is
		// deleted.
		if (created != null) {
			delete(created);
			assertFalse(created.exists());
		}
	}

	/**
	 * Deletes depth first, because File.delete removes only empty folders. Its result is ignored
	 * here and checked by the caller.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	@Test
	public void everyModeIsTypedAndAClickInAPlacingModeAddsItsEntity() throws Exception {
		Device d = new Device();
		Mapeditor m = open(d);
		Map<String, MapeditorMode> modes = new TreeMap<>();
		modes.putAll(get(m, Mapeditor.class, "modes"));
		// Eighty keys. This changes whenever a mode is added or removed.
		assertEquals(80, modes.size());
		assertTrue(active(m) instanceof GroundMode);

		// Four clicks are enough for every placing mode: one for most, two for a start and an end,
		// four for the falling stone (stone, two sensor corners, stop height).
		float[][] points = {{20, 15}, {24, 15}, {24, 12}, {21, 10}};
		List<String> placedNothing = new ArrayList<>();
		for (Map.Entry<String, MapeditorMode> e : modes.entrySet()) {
			type(d, e.getKey());
			assertSame("typed " + e.getKey(), e.getValue(), active(m));
			if (e.getValue() instanceof DefaultPlacingMode && !(e.getValue() instanceof ConnectionMode)) {
				// An identity set, so a new entity counts as added even if it equals an old one.
				Set<Entity<?>> before = entities();
				List<Entity<?>> added = new ArrayList<>();
				// Later points are clicked only while nothing has been added. A one-click mode
				// therefore places one entity, not four.
				for (int i = 0; i < points.length && added.isEmpty(); i++) {
					click(d, points[i][0], points[i][1]);
					for (Entity<?> en : SL.get(EntityManager.class).getAll_()) {
						if (!before.contains(en)) {
							added.add(en);
						}
					}
				}
				if (added.isEmpty()) {
					placedNothing.add(e.getKey());
				}
				// Its data goes through the serializer and container that EntitySerializer and
				// EntityParser use, and comes back the same.
				List<Entity.EntityData> data = new ArrayList<>();
				for (Entity<?> en : added) {
					data.add(en.getData());
					// Removed again, so the next mode starts from the same set of entities.
					SL.get(EntityManager.class).destroy_(en);
				}
				StringWriter w = new StringWriter();
				FileUtils.getSerializer(true).write(new EntityContainer(data), w);
				EntityContainer back = FileUtils.getSerializer(true).read(EntityContainer.class, w.toString());
				// describe sorts its lines, so the order of the read-back list does not matter.
				assertEquals(e.getKey(), describe(data), describe(back.getList()));
			}
			// The typed letters are forgotten after 0.3 s without a new one.
			d.run(0.35f);
		}
		// Every key that placed nothing is collected and reported at once, instead of failing on
		// the first one.
		assertEquals("[]", placedNothing.toString());

		// The shortest key that begins with the typed letters wins: "w" is WormMode, "wi" WispMode.
		type(d, "w");
		assertSame(modes.get("W"), active(m));
		d.run(0.35f);
		type(d, "wi");
		assertSame(modes.get("WI"), active(m));
	}

	@Test
	public void tilesAndEntitiesEditedMovedAndSavedReadBack() throws Exception {
		Device d = new Device();
		Mapeditor m = open(d);
		map.Map map = get(m, ingame.AbstractIngameScreen.class, "map");
		Camera c = SL.get(Camera.class);

		// The arrow keys move the camera.
		float x = c.getPosition().x;
		d.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
		d.run(0.2f);
		d.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
		d.run(0.1f);
		assertTrue(c.getPosition().x > x);

		// GroundMode: a rectangle in the sky, with a stray corner taken back by a right click.
		assertTrue(active(m) instanceof GroundMode);
		// The corners close at the start point. (27,23) is taken back, so the outline is 20..24 by
		// 20..23. The fill covers x 20..23 and y 20..22, which is 4 by 3 tiles, with the upper
		// edges excluded.
		click(d, 20, 20);
		click(d, 24, 20);
		click(d, 24, 23);
		click(d, 27, 23);
		rightClick(d, 27, 23);
		click(d, 20, 23);
		click(d, 20, 20);
		d.press(KeyEvent.KEYCODE_SPACE);
		// Two tiles of margin on each side show that nothing outside the rectangle changed.
		for (int i = 18; i < 26; i++) {
			for (int j = 18; j < 25; j++) {
				assertEquals("tile " + i + "," + j, i >= 20 && i < 24 && j >= 20 && j < 23 ? 1 : 0, map.tiles[i][j].solid);
			}
		}

		// TilesetMode: NUM_1 picks tileset 1 for the same rectangle.
		type(d, "tilesetmode");
		d.press(KeyEvent.KEYCODE_1);
		for (float[] q : new float[][] {{20, 20}, {24, 20}, {24, 23}, {20, 23}, {20, 20}}) {
			click(d, q[0], q[1]);
		}
		d.press(KeyEvent.KEYCODE_SPACE);
		assertEquals(1, map.tiles[21][21].tileset);
		// (21,19) lies just below the rectangle and keeps tileset 0.
		assertEquals(0, map.tiles[21][19].tileset);
		// Lets the typed letters lapse, so "diamondmode" starts a new sequence.
		d.run(0.35f);

		type(d, "diamondmode");
		click(d, 30, 10);
		Diamond diamond = SL.get(EntityManager.class).getFirst(Diamond.class);
		assertNotNull(diamond);
		d.run(0.35f);

		// Alt+Right widens the map by a block; Shift+Right moves tiles and entities one tile right.
		withKey(d, KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(126, map.getWidth());
		// A copy, so the comparison after the shift uses the position from before it.
		Vector2 p = new Vector2(diamond.getPosition());
		withKey(d, KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT);
		// The filled columns 20..23 are now 21..24. Column 24 was empty before the shift, and
		// column 20 is empty now.
		assertEquals(1, map.tiles[24][21].solid);
		assertEquals(1, map.tiles[24][21].tileset);
		assertEquals(0, map.tiles[20][21].solid);
		assertEquals(p.x + 1, diamond.getPosition().x, 0.01f);

		// Ctrl+S: the editor reads libGDX's CONTROL_LEFT, which the Android backend passes through
		// as the raw key code.
		withKey(d, Keys.CONTROL_LEFT, KeyEvent.KEYCODE_S);
		for (String f : new String[] {"m.xml", "e.xml", "c.xml", "b.xml"}) {
			assertTrue(f, new File(sectorDir, f).isFile());
		}

		// The map read back through MapParser has the edited tiles.
		IActionResolver ar = get(m, Screen.class, "ar");
		MapParser mp = new MapParser(ar.createXMLReader());
		// Absolute, because the saved file lies outside the packed assets.
		ar.createXMLReader().read(new File(sectorDir, "m.xml").getPath(), IXMLReader.SourceType.Absolute, mp);
		// The same sector data the editor was opened with, so the size checks below compare like
		// with like.
		map.Map back = mp.createMap(World.getSectorData(1, 30));
		assertEquals(126, back.getWidth());
		assertEquals(63, back.getHeight());
		for (int i = 0; i < map.getWidth(); i++) {
			for (int j = 0; j < map.getHeight(); j++) {
				assertEquals(i + "," + j, map.tiles[i][j].solid, back.tiles[i][j].solid);
				assertEquals(i + "," + j, map.tiles[i][j].tileset, back.tiles[i][j].tileset);
			}
		}

		// The entities read back the way EntityParser reads them.
		EntityContainer ec = FileUtils.getSerializer(true).read(EntityContainer.class, new File(sectorDir, "e.xml"));
		assertEquals(describe(SL.get(EntityManager.class).extractData()), describe(ec.getList()));
		// The diamond is written at its shifted position.
		assertTrue(describe(ec.getList()).contains("Diamond " + diamond.getSID() + " " + diamond.getPosition()));
	}

	@Test
	public void spawnWispAndWormModesSaveAndStartTheGameAtTheCursor() {
		Device d = new Device();
		open(d);
		String[] keys = {"q", "wi", "w"};
		Class<?>[] players = {Hero.class, Wisp.class, Worm.class};
		for (int k = 0; k < keys.length; k++) {
			if (k > 0) {
				// Clicking in a spawn mode leaves the editor for the game, so each later key needs
				// a fresh editor.
				reopen(d);
			}
			type(d, keys[k]);
			click(d, 15, 12);
			d.runUntil(IngameScreen.class);
			// One frame: the game adds its player; the worm is fast, so it is looked at at once.
			d.frame();
			assertTrue(new File(sectorDir, "e.xml").isFile());
			@SuppressWarnings("unchecked")
			Entity<?> e = SL.get(EntityManager.class).getFirst((Class<Entity<?>>) players[k]);
			assertNotNull(keys[k], e);
			assertEquals(15f, e.getPosition().x, 1f);
			assertEquals(12f, e.getPosition().y, 1.5f);
			// Removed so the next round's e.xml check sees only that round's save. The @After
			// method removes the parents.
			delete(sectorDir);
		}
	}

	@Test
	public void tabOpensTheMinimapAndAClickedSectorOpensInTheEditor() {
		Device d = new Device();
		Mapeditor m = open(d);
		d.press(KeyEvent.KEYCODE_TAB);
		Object mm = get(m, Mapeditor.class, "minimap");
		assertTrue(String.valueOf(mm), mm instanceof InstantTravelMinimap);

		// The minimap is centred on sector (1,30); one sector is 36 units, drawn at zoom 2.
		int zoom = get(mm, minimap.Minimap.class, "zoomfactor");
		// One sector to the right of the centre is 36 × zoom pixels. At zoom 2 that is 72 px right
		// of the middle of the screen.
		d.tap(Device.WIDTH / 2 + 36 * zoom, Device.HEIGHT / 2);
		// Up to 300 frames (five seconds at 60 frames per second), until a Mapeditor other than m
		// is on show.
		for (int i = 0; i < 5 * 60 && (d.screen() == m || !(d.screen() instanceof Mapeditor)); i++) {
			d.frame();
		}
		Object next = d.screen();
		assertTrue(String.valueOf(next), next instanceof Mapeditor && next != m);
		World.SectorData sd = get(next, ingame.AbstractIngameScreen.class, "sd");
		assertEquals("s002_030_1_1", sd.getFoldername());
	}

	// ------------------------------------------------------------------------------------------

	/** Starts a game and hands the running Game the editor the way IngameScreen's F2 path does. */
	static Mapeditor open(Device d) {
		Play.newGame(d);
		return reopen(d);
	}

	static Mapeditor reopen(Device d) {
		final Screen old = (Screen) d.screen();
		// The old screen's IActionResolver is handed to the loading screen and to the new editor.
		final IActionResolver ar = get(old, Screen.class, "ar");
		final World.SectorData sd = World.getSectorData(1, 30);
		final Camera c = SL.get(Camera.class);
		final Vector2 at = new Vector2(c.getPosition().x / 8.0f, c.getPosition().y / 8.0f);
		Screen next = new LoadingScreen(old, (sb, sc) -> new Mapeditor(sd, at, ar, sb, sc, new MusicChoice()), ar);
		// What Game.render does with the screen that input() hands back.
		old.cleanup();
		set(d.game(), d.game().getClass(), "screen", next);
		next.setup();
		Mapeditor m = d.runUntil(Mapeditor.class);
		d.run(0.2f);
		return m;
	}

	static MapeditorMode active(Mapeditor m) {
		return get(m, Mapeditor.class, "activeMode");
	}

	static Set<Entity<?>> entities() {
		// Compared by identity, like the set in the first test.
		Set<Entity<?>> s = Collections.newSetFromMap(new IdentityHashMap<>());
		s.addAll(SL.get(EntityManager.class).getAll_());
		return s;
	}

	static String describe(List<Entity.EntityData> l) {
		List<String> s = new ArrayList<>();
		for (Entity.EntityData ed : l) {
			String n = ed.getClass().getSimpleName();
			// Drops the last four letters of the data class name. For example "DiamondData"
			// becomes "Diamond", which the last check of the second test relies on.
			s.add(n.substring(0, n.length() - 4) + " " + ed.sid + " " + ed.position);
		}
		// Sorted, so two lists with the same entities give the same text in any order.
		Collections.sort(s);
		return String.join("\n", s);
	}

	/** Types the letters in one go, then lets the editor read them. */
	static void type(Device d, String s) {
		for (char ch : s.toLowerCase().toCharArray()) {
			// Only a–z map to letter keys, because their Android key codes are consecutive from
			// KEYCODE_A. Any other character yields a wrong code.
			int code = KeyEvent.KEYCODE_A + (ch - 'a');
			d.key(KeyEvent.ACTION_DOWN, code);
			d.key(KeyEvent.ACTION_UP, code);
		}
		d.frame();
		d.frame();
	}

	/** Holds the modifier, presses the key, lets both go. */
	static void withKey(Device d, int modifier, int key) {
		d.key(KeyEvent.ACTION_DOWN, modifier);
		// A frame passes with the modifier held before the key goes down, so the key is read with
		// the modifier already held.
		d.frame();
		d.press(key);
		d.key(KeyEvent.ACTION_UP, modifier);
		d.frame();
	}

	static float sx(float worldX) {
		return SL.get(Camera.class).getLocationInScreenCoordsX(worldX);
	}

	static float sy(float worldY) {
		return SL.get(Camera.class).getLocationInScreenCoordsY(worldY);
	}

	/** A left click at the world point: pressed for two frames, released, two frames. */
	static void click(Device d, float worldX, float worldY) {
		float x = sx(worldX), y = sy(worldY);
		d.touch(MotionEvent.ACTION_DOWN, x, y);
		d.frame();
		d.frame();
		d.touch(MotionEvent.ACTION_UP, x, y);
		d.frame();
		d.frame();
	}

	/** A right click (mouse, secondary button) at the world point. */
	static void rightClick(Device d, float worldX, float worldY) {
		float x = sx(worldX), y = sy(worldY);
		mouse(d, MotionEvent.ACTION_DOWN, x, y, MotionEvent.BUTTON_SECONDARY);
		d.frame();
		d.frame();
		// No button is held once the mouse is released.
		mouse(d, MotionEvent.ACTION_UP, x, y, 0);
		d.frame();
		d.frame();
	}

	static void mouse(Device d, int action, float x, float y, int buttons) {
		long t = android.os.SystemClock.uptimeMillis();
		MotionEvent.PointerProperties pp = new MotionEvent.PointerProperties();
		pp.id = 0;
		pp.toolType = MotionEvent.TOOL_TYPE_MOUSE;
		MotionEvent.PointerCoords pc = new MotionEvent.PointerCoords();
		pc.x = x;
		pc.y = y;
		pc.pressure = 1;
		// SOURCE_MOUSE together with TOOL_TYPE_MOUSE makes the backend read this as a mouse event
		// with the given buttons, not as a touch.
		MotionEvent e = MotionEvent.obtain(t, t, action, 1, new MotionEvent.PointerProperties[] {pp},
				new MotionEvent.PointerCoords[] {pc}, 0, buttons, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0);
		View v = ((AndroidGraphics) d.activity.getGraphics()).getView();
		v.dispatchTouchEvent(e);
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object o, Class<?> c, String name) {
		try {
			// getDeclaredField finds only fields declared by c itself, so c must be the declaring
			// class, not a subclass. A wrong T fails with a ClassCastException at the caller's
			// assignment.
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static void set(Object o, Class<?> c, String name, Object v) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			f.set(o, v);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
