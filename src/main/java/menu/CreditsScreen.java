/*
 * Credits page with a header at the top, centered names for implementation and for music and
 * sound, and a back button at the bottom. Every size and padding is a fraction of the viewport's
 * world size read in reload, so the layout scales with the viewport.
 */
package menu;

import I18n.I18nManager;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import utils.IActionResolver;
import utils.Screen;

public class CreditsScreen extends UIScreen {
	public CreditsScreen(IActionResolver ar, Background bg) {
		super(ar, bg);
	}

	@Override
	protected Screen onBackPressed() {
		return new MainmenuScreen(ar, bg);
	}
	
	@Override
	public void reload() {
		super.reload();
		
		float vpHeight = viewport.getWorldHeight();
		float vpWidth = viewport.getWorldWidth();
		
		Table tblTop = new Table();
		tblTop.row().space(0.01f*vpHeight);
		
		Label lblCredits = new Label(I18nManager.getMenu("creditsHeader"), skin, "header1");
		tblTop.add(lblCredits);
		
		// Padding is 2% of the viewport height above and below and 2% of its width at the sides;
		// for an 800x480 viewport that is 9.6 and 16 units.
		window.add(tblTop).top().pad(0.02f*vpHeight, 0.02f*vpWidth, 0.02f*vpHeight, 0.02f*vpWidth);
		
		Table tblCenter = new Table();
		tblCenter.row();
		
		Label lblImplementationHeader = new Label(I18nManager.getMenu("implementationHeader"), skin);
		tblCenter.add(lblImplementationHeader);
		tblCenter.row();
		Label lblImplementation = new Label("Jane Example", skin);
		tblCenter.add(lblImplementation);
		tblCenter.row();
		
		Label lblSFXHeader = new Label(I18nManager.getMenu("musicSoundHeader"), skin);
		// The gap before the music and sound heading is 10% of the viewport height, which is 48
		// units at a height of 480.
		tblCenter.add(lblSFXHeader).pad(0.1f*vpHeight, 0, 0,0);
		tblCenter.row();
		Label lblSFX = new Label("John Sample (Sample Audio)", skin);
		tblCenter.add(lblSFX);
		
		window.row();
		window.add(tblCenter).expandY();
		
		Table tblBottom = new Table();
		tblBottom.row().space(0.01f*vpHeight);
		
		TextButton btnBack = new TextButton(I18nManager.getMenu("back"), skin);
		tblBottom.add(btnBack).width(0.3f*vpWidth).height(0.15f*vpHeight);
		// The listener is attached to the bottom table, so a click anywhere on it, the back button
		// included, goes to the main menu.
		tblBottom.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				screen = new MainmenuScreen(ar, bg);
			}
		});
		
		window.row();
		window.add(tblBottom).expandX().align(Align.left).pad(0.02f*vpHeight, 0.02f*vpWidth, 0.02f*vpHeight, 0.02f*vpWidth);
	}
}
