/*
 * Starts a test run as a wisp: update tracks the unconstrained mouse position, and a click saves
 * through the callback, then returns a LoadingScreen whose load builds an IngameScreen spawning as
 * a wisp there. Unlike SpawnMode, the flag passed where SpawnMode passes the initial-script
 * setting is always false. The key is "WI" and nothing is drawn in world space.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import ingame.IngameScreen;

import screens.LoadingScreen;

import utils.IActionResolver;
import utils.MySpriteCache;
import utils.Screen;

import world.World;

public class WispMode extends MapeditorMode {
    protected final Vector2 curPos = new Vector2();
    private final IActionResolver ar;
    private final World.SectorData sd;
    private final ISaveCallback scb;
    private final Screen screen;

    public WispMode(IActionResolver ar, World.SectorData sd, ISaveCallback scb, Screen screen) {
        this.ar = ar;
        this.sd = sd;
        this.screen = screen;
        this.scb = scb;
    }

    @Override
    public String getKey() {
        return "WI";
    }

    @Override
    public void update(float dTime, Camera c) {
        curPos.set(c.getMouseLocationInWorldCoordsX(Camera.ConstraintSettings.None),
                c.getMouseLocationInWorldCoordsY(Camera.ConstraintSettings.None));
    }

    @Override
    public Screen handleClick(Camera c) {
        scb.save();

        return new LoadingScreen(screen, new LoadingScreen.LoadCallback() {
            @Override
            public Screen load(SpriteBatch spriteBatch, MySpriteCache spriteCache) {
                // curPos is passed as the field itself, so the spawn point is what it holds when
                // load runs.
                IngameScreen screen = new IngameScreen(ar, sd, new IngameScreen.PositionSpawnData(curPos, IngameScreen.SpawnData.As.Wisp), spriteBatch, spriteCache, false, true);
                return screen;
            }
        }, ar);
    }

    @Override
    public void drawWorldSpace(SpriteBatch spriteBatch, Camera camera) {
    }

    /**
     * Declared apart from SpawnMode.ISaveCallback, so an implementation of one does not satisfy
     * the other.
     */
    public interface ISaveCallback {
        void save();
    }
}
