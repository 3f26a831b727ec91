/*
 * Base for menu screens: builds an orthographic camera, a screen-sized viewport and a stage
 * holding one full-screen table that subclasses fill in reload. Each frame draws the shared
 * background and then the stage, and update returns the screen field, so subclasses switch screens
 * by assigning it. Releasing the back key asks the subclass for the screen to go to.
 */
package menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import music.MusicChoice;

import utils.IActionResolver;
import utils.MySpriteBatch;
import utils.MySpriteCache;
import utils.Screen;

public abstract class UIScreen extends Screen {
    protected Skin skin;
    private boolean backJustPressed = false;
    private final MusicChoice musicChoice = new MusicChoice("title");

    final Background bg;
    private final Camera camera;
    protected final Viewport viewport;
    protected final Stage stage;
    protected final Table window;
    protected Screen screen;


    public UIScreen(IActionResolver ar, Background bg) {
        super(ar);
        this.bg = bg;

        this.camera = new OrthographicCamera();
        this.viewport = new ScreenViewport(camera);
        this.stage = new Stage(viewport);

        // Each newly built menu screen takes input over from the previous one, so its stage
        // widgets receive the clicks.
        Gdx.input.setInputProcessor(stage);
        window = new Table();
        window.setFillParent(true);
        stage.addActor(window);
        screen = this;
        // Dynamic dispatch runs the subclass override here, before the subclass's own field
        // initializers and constructor body have run.
        reload();
    }

    protected void reload() {
        window.clear();

        this.skin = SkinLoader.load();
    }

    @Override
    public void draw(MySpriteCache sc, MySpriteBatch sb, float dTime) {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Gdx.gl.glClearColor(0.2784314f, 0.36078432f, 0.5529412f, 1f);

        sb.begin();

        bg.draw(sb);
        sb.end();

        stage.draw();
    }

    @Override
    public Screen input() {
        Screen screen = (this);

        // The switch happens when the key is released after being held, not while it is down, so
        // one press gives one onBackPressed call even if the key stays down across several frames.
        if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
            backJustPressed = true;
        } else if (!Gdx.input.isKeyPressed(Input.Keys.BACK)) {
            if (backJustPressed) {
                backJustPressed = false;
                screen = (onBackPressed());
            }
        }

        return screen;
    }

    protected abstract Screen onBackPressed();

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, true);

        // The skin is unloaded here and loaded again in reload, and the window is rebuilt, so the
        // layout derived from the screen size is redone for the new dimensions.
        SkinLoader.unload();
        reload();

        bg.resize(width, height);
    }

    @Override
    public Screen update(float dTime) {
        stage.act(dTime);

        bg.update(dTime);

        return screen;
    }

    @Override
    public void cleanup() {
        stage.dispose();
    }

    @Override
    public MusicChoice getMusicChoice() {
        musicChoice.forceMusic = true;
        return musicChoice;
    }
}
