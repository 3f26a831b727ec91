/*
 * Shows a black screen while a background thread builds the next screen through the load callback,
 * then switches to that screen. The first draw captures the sprite batch and cache. update starts
 * the thread only after that, and then polls a lock-guarded result until loading has finished and
 * a minimum display time has passed.
 */
package screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import debug.DSM;

import music.MusicChoice;

import utils.Animator;
import utils.IActionResolver;
import utils.MySpriteBatch;
import utils.MySpriteCache;
import utils.Screen;
import utils.Timer;

public class LoadingScreen extends Screen {

    public interface LoadCallback {

        Screen load(SpriteBatch spriteBatch, MySpriteCache spriteCache);
    }
    // sync between thread and main thread
    private Thread thread;
    private class InnerSanctum {
        private Screen result = null;
        private boolean finished = false;
    }
    /**
     * Its fields are read and written only inside synchronized(sanctum), which makes the loader
     * thread's writes visible to update.
     */
    private final InnerSanctum sanctum = new InnerSanctum();
    private final LoadCallback loadCallback;
    // animation for the loading screen
    private final Animator animator = new Animator();
    private final Screen oldScreen;
    // create a font
    private BitmapFont font = new BitmapFont();
    // create a timer
    private final Timer minTimer = new Timer(
            DSM.isLoadingScreen() ? 0.1f : 0f);
    
    private SpriteBatch spriteBatch = null;
    private MySpriteCache spriteCache = null;

    public LoadingScreen(Screen oldScreen, LoadCallback loadCallback,
            IActionResolver ar) {
        super(ar);
        animator.set("heroRun");
        this.loadCallback = loadCallback;
        this.oldScreen = oldScreen;
    }

    @Override
    public MusicChoice getMusicChoice() {
        // Keeps the previous screen's music playing during loading, and gives null when there is
        // no previous screen.
        return oldScreen != null ? oldScreen.getMusicChoice() : null;
    }

    @Override
    public void draw(MySpriteCache sc, MySpriteBatch sb, float dTime) {
        if (spriteBatch == null) {
            // we need the spriteBatch.
            spriteBatch = sb;
        }
        if (spriteCache == null) {
            spriteCache = sc;
        }

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }

    @Override
    public Screen update(float dTime) {
        // Creates the thread once, and only after draw has supplied the sprite batch that the
        // callback receives.
        if (thread == null && spriteBatch != null) {
            thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    Screen ret = loadCallback.load(spriteBatch, spriteCache);
                    synchronized (sanctum) {
                        sanctum.result = ret;
                        sanctum.finished = true;
                    }
                }
            });
            
            thread.start();
        }
        
        synchronized (sanctum) {

            // Both conditions must hold, so even a fast load keeps this screen up for the timer's
            // length.
            if (sanctum.finished && minTimer.isFinished()) {
                return sanctum.result;
            }
        }
        animator.update(dTime);
        minTimer.update(dTime);

        // Returning this keeps the loading screen active for another frame.
        return this;
    }

    @Override
    public Screen input() {
        return this;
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
