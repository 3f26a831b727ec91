/*
 * Pause menu drawn over a running game with its own Stage and screen viewport, offering exit and
 * resume buttons that forward to the caller's ICallback. The constructor takes over input by
 * making the stage the input processor and keeps the previous one; dispose gives it back, so each
 * menu must be disposed to return input to the game. draw is called inside the game's batch pass,
 * and resize rebuilds the buttons for the new size.
 */
package menu;

import I18n.I18nManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import utils.IActionResolver;
import utils.MySpriteBatch;

public class IngameMenu {
	public interface ICallback {
		public void onExit();
		public void onResume();
	}
	private final ICallback callback;
	private final Camera camera;
	protected final Viewport viewport;
	protected final Stage stage;
	private final InputProcessor prevIP;
	protected final Table window;

	public IngameMenu(IActionResolver ar, ICallback callback) {
		this.callback = callback;
		
		camera = new OrthographicCamera();
		viewport = new ScreenViewport(camera);
		stage = new Stage(viewport);
		// Captured before the stage replaces it, so dispose restores exactly this processor.
		prevIP = Gdx.input.getInputProcessor();
		Gdx.input.setInputProcessor(stage);
		
		window = new Table();
		window.setFillParent(true);
		stage.addActor(window);
		
		reload();
	}
	
	protected void reload() {
		window.clear();
		
		Skin skin = SkinLoader.load();
		
		float vpHeight = viewport.getWorldHeight();
		float vpWidth = viewport.getWorldWidth();
		
		TextButton btnExit = new TextButton(I18nManager.getMenu("exitToMainMenu"), skin);
		// With a ScreenViewport the world size equals the window size in pixels, so on a 1280x720
		// window each button is 384 by 93.6 with 38.4 of spacing.
		window.add(btnExit).width(vpWidth*0.3f).height(vpHeight*0.13f).space(vpWidth*0.03f);
		btnExit.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				callback.onExit();
			}
		});
		window.row();
		TextButton btnResume = new TextButton(I18nManager.getMenu("resume"), skin);
		window.add(btnResume).width(vpWidth*0.3f).height(vpHeight*0.13f).space(vpWidth*0.03f);
		btnResume.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				callback.onResume();
			}
		});
	}

	public void draw(MySpriteBatch sb, float dTime) {
		// The caller's batch is ended while the stage draws with its own batch and is then begun
		// again, so the caller must have begun it and can keep drawing afterwards.
		sb.end();
		stage.draw();
		sb.begin();
	}
	
	public void resize(int width, int height) {
		stage.getViewport().update(width, height, true);
		// Button sizes are derived from the viewport's world size, so they are rebuilt after the
		// viewport has been updated.
		reload();
	}
	
	public void dispose() {
		stage.dispose();
		Gdx.input.setInputProcessor(prevIP);
	}
}
