/*
 * Starts an in-game test from the map editor. update tracks the unconstrained mouse position, and
 * a click saves through the callback, then returns a LoadingScreen whose load builds an
 * IngameScreen spawning the hero at that position. Whether the initial script loads is read from
 * DSM when load runs. The mode's key is "Q" and it draws nothing in world space.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import debug.DSM;

import ingame.IngameScreen;

import map.Map;

import screens.LoadingScreen;

import utils.IActionResolver;
import utils.MySpriteCache;
import utils.Screen;

import world.World;

public class SpawnMode extends MapeditorMode {
    protected final Vector2 curPos = new Vector2();

    private final IActionResolver ar;
    private final World.SectorData sd;
    private final Map map;
    private final ISaveCallback scb;
    private final Screen screen;

    public SpawnMode(IActionResolver ar, World.SectorData sd, Map map, ISaveCallback scb, Screen screen) {
        this.ar = ar;
        this.sd = sd;
        this.map = map;
        this.screen = screen;
        this.scb = scb;
    }

    @Override
    public String getKey() {
        return "Q";
    }

    @Override
    public void update(float dTime, Camera c) {
        curPos.set(c.getMouseLocationInWorldCoordsX(Camera.ConstraintSettings.None),
                c.getMouseLocationInWorldCoordsY(Camera.ConstraintSettings.None));
    }

    @Override
    public Screen handleClick(Camera c) {
        // save runs before the LoadingScreen is even created, ahead of any load call.
        scb.save();

        return new LoadingScreen(screen, new LoadingScreen.LoadCallback() {
            @Override
            public Screen load(SpriteBatch spriteBatch, MySpriteCache spriteCache) {
                // Read inside load rather than at click time, so the setting in force when loading
                // runs is used.
                boolean loadInitialScript = DSM.isLoadInitialScriptFromMapeditor();
                // The curPos field itself is handed over, so the spawn point comes from what it
                // holds when load runs.
                IngameScreen screen = new IngameScreen(ar, sd, new IngameScreen.PositionSpawnData(curPos, IngameScreen.SpawnData.As.Hero), spriteBatch, spriteCache, loadInitialScript, true);
                return screen;
            }
        }, ar);
    }

    @Override
    public void drawWorldSpace(SpriteBatch spriteBatch, Camera camera) {
    }

    public interface ISaveCallback {
        void save();
    }
}
