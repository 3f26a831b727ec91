/*
 * Editor mode that, on a click, saves the map and starts a test play with the player spawned as a
 * worm at the pointer. update keeps curPos on the mouse's world position each frame, and
 * handleClick passes that position to a loading screen whose callback builds the in-game screen
 * from the stored sector data.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import ingame.IngameScreen;

import map.Map;

import screens.LoadingScreen;

import utils.IActionResolver;
import utils.MySpriteCache;
import utils.Screen;

import world.World;

public class WormMode extends MapeditorMode {
	protected final Vector2 curPos = new Vector2();
	private final IActionResolver actionResolver;
	private final World.SectorData sectorData;
	private final Map map;
	private final Screen screen;
	private final ISaveCallback saveCallback;
	
	public WormMode(IActionResolver actionResolver, World.SectorData sectorData, Map map, ISaveCallback saveCallback, Screen screen) {
		this.actionResolver = actionResolver;
		this.sectorData = sectorData;
		this.map = map;
		this.screen = screen;
		this.saveCallback = saveCallback;
	}
	
	@Override
	public String getKey() {
		return "W";
	}

	@Override
	public void update(float dTime, Camera camera) {
		curPos.set(camera.getMouseLocationInWorldCoordsX(Camera.ConstraintSettings.None), camera.getMouseLocationInWorldCoordsY(Camera.ConstraintSettings.None));
	}

	@Override
	public Screen handleClick(Camera camera) {
		// Saving runs first, before the loading screen is created, so the saved state is in place
		// before any loading starts.
		saveCallback.save();
        return new LoadingScreen(screen, new LoadingScreen.LoadCallback() {
            @Override
            public Screen load(SpriteBatch sb, MySpriteCache sc) {
            	// curPos is read here, inside load, so the spawn point is the field's value when
            	// loading runs, not a value captured at click time.
            	IngameScreen screen = new IngameScreen(actionResolver, sectorData, new IngameScreen.PositionSpawnData(curPos, IngameScreen.SpawnData.As.Worm), sb, sc, true, true);
            	return screen;
            }
        }, actionResolver);
	}

	@Override
	public void drawWorldSpace(SpriteBatch sb, Camera camera) {
	}
	
	public interface ISaveCallback {
		void save();
	}
}
