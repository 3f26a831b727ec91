/*
 * Runs the whole application through the libGDX lifecycle. create loads atlases, sounds and the
 * world, optionally reports missing block files, then picks the first screen: a loading screen
 * that builds the map editor or an in-game screen when the debug flag for direct loading is set,
 * otherwise the main menu. render asks the current screen for input and then for an update each
 * frame, switching screens whenever either returns another instance and exiting the app when it
 * returns null. The batch and cache made in create are handed to every draw call and are disposed
 * in dispose, along with the static loaders.
 */
package nubs;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.profiling.GLProfiler;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManagerConfig;

import debug.DSM;

import ingame.IngameScreen;

import java.util.List;

import map.Block;

import mapeditor.Mapeditor;

import menu.Background;
import menu.MainmenuScreen;
import menu.SkinLoader;

import music.MusicChoice;
import music.MusicManager;
import music.SoundManager;

import persistence.player.SaveManager;

import screens.LoadingScreen;

import settings.ISettings;

import utils.Animator;
import utils.DFM;
import utils.FontLoader;
import utils.IActionResolver;
import utils.MySpriteBatch;
import utils.MySpriteCache;
import utils.Screen;
import utils.TextureLoader;

import world.World;
import world.WorldUtils;

public class Game implements ApplicationListener {
	private MySpriteBatch sb;
	private MySpriteCache sc;
	private Screen screen;
	private GLProfiler profiler;

	private boolean gamepadSetup = false;

	/**
	 * Platform services passed to the constructor; settings, purchases, gamepad and screen hooks
	 * all go through it, and most loaders and screens built here receive it.
	 */
	private final IActionResolver ar;

	public Game(IActionResolver ar) {
		this.ar = ar;
	}

	@Override
	public void create() {
		if (DSM.enableGLProfiler()) {
			profiler = new GLProfiler(Gdx.graphics);
			profiler.enable();
		}

		sb = new MySpriteBatch();
		sc = new MySpriteCache(20, true);
		// The cache takes the batch's default shader, so the batch must exist before this line.
		sc.setShader(sb.getDefaultShader());

		// Back and menu keys are caught so that screens receive them instead of the platform
		// acting on them.
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setCatchMenuKey(true);

		Gdx.graphics.setVSync(true);

		TextureLoader.loadAtlases(ar);
		SoundManager.load();

		DFM.add(Keys.R, "rails");
		DFM.add(Keys.B, "boundingBoxes");
		DFM.add(Keys.A, "attractors");
		DFM.add(Keys.P, "pushers");
		DFM.add(Keys.M, "movingPlatforms");
		DFM.add(Keys.I, "pipe");
		DFM.add(Keys.W, "wind");

		World.generate(ar);
		if (DSM.isRemoveEmptySectors()) {
			World.removeEmptySectors();
		}

		// When blocks are not saved and recreated, every cell of every sector is checked for a
		// front and a back block file, and each missing one is only printed. For example, a sector
		// at (1,30) with w=2 and h=1 checks blocks 1-30 and 2-30, each front and back.
		if (!DSM.isSaveAndRecreateBlocks()) {
			List<World.SectorData> l = World.getSectorList();

			for (World.SectorData sd : l) {
				for (int x = 0; x < sd.w; x++) {
					for (int y = 0; y < sd.h; y++) {
						if (!Block.blockExistsAsFile(sd.x + x, sd.y + y, "front")) {
							System.out.println("Block " + (sd.x + x) + "-" + (sd.y + y) + "-front missing!!!!");
						}
						if (!Block.blockExistsAsFile(sd.x + x, sd.y + y, "back")) {
							System.out.println("Block " + (sd.x + x) + "-" + (sd.y + y) + "-back missing!!!!");
						}
					}
				}
			}
		}

		ar.setupScreen();

		if (DSM.loadGameDirectly()) {
			// Direct loading always uses save slot 0.
			SaveManager.setup(0, ar);

			int sx, sy;
			if (DSM.isManualSpawn()) {
				sx = DSM.getSpawnBx();
				sy = DSM.getSpawnBy();

				// A manual spawn in a missing sector is created empty and the world is
				// regenerated, so the lookup of sd below sees it; without auto-creation the world
				// is left unchanged.
				if (!World.sectorExists(sx, sy)) {
					if (DSM.isAutoCreateSectors()) {
						WorldUtils.createEmptySector(sx, sy, ar);
						World.generate(ar);
					}
				}
			} else {
				if (SaveManager.hasSpawnpoint()) {
					sx = SaveManager.getSpawnSX();
					sy = SaveManager.getSpawnSY();
				} else {
					// With no saved spawnpoint the game falls back to sector (1,30).
					sx = 1;
					sy = 30;
				}
			}

			// Declared final so the anonymous load callback can capture it.
			final World.SectorData sd = World.getSectorData(sx, sy);

			// The loading screen calls this later and chooses the target by the same flags: the
			// editor centred on the sector, the hero at the debug position, the saved respawn, or
			// the default spawn.
			screen = new LoadingScreen(null, new LoadingScreen.LoadCallback() {
				@Override
				public Screen load(SpriteBatch sb, MySpriteCache sc) {
					if (DSM.isManualSpawn()) {
						if (DSM.isStartWithMapeditor()) {
							// Integer arithmetic truncates the centre, so w=3 gives (3*63)/2 =
							// 189/2 = 94.
							return new Mapeditor(sd, new Vector2((sd.w * 63) / 2,
									(sd.h * 63) / 2), ar, sb, sc, new MusicChoice());
						} else {
							return new IngameScreen(ar, sd, new IngameScreen.PositionSpawnData(new Vector2(DSM.getSpawnX(),
									DSM.getSpawnY()),
									IngameScreen.SpawnData.As.Hero), sb, sc, true, false);
						}
					} else if (SaveManager.hasSpawnpoint()) {
						return new IngameScreen(ar, sd, new IngameScreen.RespawnData(SaveManager.getSpawnpoint()), sb, sc, true,
								false);
					} else {
						return new IngameScreen(ar, sd, new IngameScreen.DefaultSpawnData(), sb, sc, true, false);
					}
				}
			}, ar);
		} else {
			screen = new MainmenuScreen(ar, new Background(ar));
		}
		// The first screen is set up here; render sets up every later screen right after a switch.
		screen.setup();

		ISettings s = ar.getSettings();
		MusicManager.setMusicVolume(s.getMusicVolume());
		SoundManager.setSoundVolume(s.getSoundVolume());

		ar.lightsOut();
	}

	@Override
	public void dispose() {
		if (screen != null) {
			screen.dispose();
		}

		SkinLoader.unload();
		TextureLoader.unload();
		MusicManager.unload();
		SoundManager.unload();
		TextureLoader.unloadAtlases();
		FontLoader.unload();
		Animator.clear();

		sb.dispose();
		sc.dispose();

		// Shut down even if render never reached its one-time purchase setup.
		ar.getIAP().shutdown();

		// The gamepad is brought down only if render set it up.
		if (gamepadSetup) {
			ar.bringDownGamepad();
		}
	}

	@Override
	public void pause() {
		if (screen != null) {
			screen.onPause();
		}
	}

	/**
	 * Set on the first render so the purchase manager is configured once, on the render thread
	 * rather than in create.
	 */
	boolean iapSetup = false;

	@Override
	public void render() {
		if (!iapSetup) {
			PurchaseManagerConfig pmc = new PurchaseManagerConfig();
			pmc.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("buy_coffee_v1"));
			ar.getIAP().setup(pmc);
			iapSetup = true;
		}
		ar.getIAP().isSetup();

		if (screen != null) {
			float dTime = Gdx.graphics.getDeltaTime();

			// input returns the screen to show next, and the same instance means stay. After a
			// switch the frame ends without update or draw, so the new screen first updates on the
			// following frame.
			Screen tmp = screen.input();
			if (tmp != screen) {
				// dispose of current screen
				screen.cleanup();

				if (DSM.isReloadTextures()) {
					TextureLoader.reloadAtlases(ar);
					TextureLoader.unload();
					Animator.clear();
				}

				// set new screen
				screen = tmp;
				if (screen != null) {
					screen.setup();
					return;
				} else {
					// no more screens to show: end game
					Gdx.app.exit();
					return;
				}
			}

			// Errors from update are printed and swallowed. tmp then still holds the result of
			// input, which equals screen, so the frame goes on to drawing.
			try {
				tmp = screen.update(dTime);
			} catch (Error e) {
				e.printStackTrace();
			}
			// Unlike a switch from input, a switch from update never reloads textures.
			if (tmp != screen) {
				// dispose of current screen
				screen.cleanup();

				// set new screen
				screen = tmp;
				if (screen != null) {
					screen.setup();
					return;
				} else {
					// no more screens to show: end game
					Gdx.app.exit();
					return;
				}
			}

			// Music advances every frame and follows the current screen's choice.
			MusicManager.update(dTime);
			if (screen != null) {
				MusicManager.takeMusicChoice(screen.getMusicChoice());
			}

			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

			try {
				screen.draw(sc, sb, dTime);
			} catch (Error e) {
				e.printStackTrace();
			}

			// The gamepad is set up once, after the first frame that reached drawing, and the flag
			// also tells dispose to tear it down.
			if (!gamepadSetup && !DSM.disableGamepad()) {
				ar.setupGamepad();
				gamepadSetup = true;
			}
		}

		// The counters are reset after printing, so each printout covers a single frame.
		if (DSM.enableGLProfiler()) {
			System.out.println("Calls: " + profiler.getCalls());
			System.out.println("Draw Calls: " + profiler.getDrawCalls());
			System.out.println("Shader switches: " + profiler.getShaderSwitches());
			System.out.println("texture bindings: " + profiler.getTextureBindings());
			System.out.println("Vertex count: " + profiler.getVertexCount().total);
			System.out.println();

			profiler.reset();
		}
	}

	@Override
	public void resize(int width, int height) {
		if (screen != null) {
			screen.resize(width, height);
		}
	}

	@Override
	public void resume() {
		if (screen != null) {
			screen.onResume();
		}

		// Reapplied on resume, as at the end of create.
		ar.lightsOut();
	}
}
