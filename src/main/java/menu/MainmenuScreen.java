/*
 * Main menu showing the title and buttons for start, options, credits and, except on iOS, exit.
 * Each button sets the inherited screen field to the next screen: start leads to slot selection,
 * options comes from the action resolver so the platform picks its own options screen, and exit
 * sets the field to null. The shared Background is handed on to each next screen.
 */
package menu;

import I18n.I18nManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import utils.IActionResolver;
import utils.Screen;

public class MainmenuScreen extends UIScreen {
	public MainmenuScreen(IActionResolver ar, Background bg) {
		super(ar, bg);
	}
	
	@Override
	protected Screen onBackPressed() {
		// Returning this screen keeps the back key from leaving the main menu.
		return this;
	}
	
	@Override
	public void reload() {
		super.reload();
		
		float vpHeight = viewport.getWorldHeight();
		float vpWidth = viewport.getWorldWidth();
		
		Table tblCenter = new Table();
		
		Label lblHeader = new Label("Nubs' Adventure", skin, "header1");
		tblCenter.add(lblHeader);
		tblCenter.row();
		Label lblSubheader = new Label("Early Access Demo", skin, "small");
		// The space below the subtitle is 5% of the width and is set on its bottom side only,
		// before the first button.
		tblCenter.add(lblSubheader).space(0, 0, getPercentageWidth(0.05f), 0);
		
		tblCenter.row().space(0.01f*vpHeight);
		TextButton btnStart = new TextButton(I18nManager.getMenu("startHeader"), skin);
		// Each button is half the viewport width by 15% of its height; at 800x480 that is 400 by
		// 72, with 4.8 units between rows.
		tblCenter.add(btnStart).width(0.5f*vpWidth).height(0.15f*vpHeight);
		btnStart.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				screen = new SlotSelectScreen(ar, bg);
			}
		});
		
		tblCenter.row().space(0.01f*vpHeight);
		TextButton btnOptions = new TextButton(I18nManager.getMenu("optionsHeader"), skin);
		tblCenter.add(btnOptions).width(0.5f*vpWidth).height(0.15f*vpHeight);
		btnOptions.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				screen = ar.getOptionsScreen(bg);
			}
		});
		
		tblCenter.row().space(0.01f*vpHeight);
		TextButton btnCredits = new TextButton(I18nManager.getMenu("creditsHeader"), skin);
		tblCenter.add(btnCredits).width(0.5f*vpWidth).height(0.15f*vpHeight);
		btnCredits.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				screen = new CreditsScreen(ar, bg);
			}
		});
		
		// iOS apps offer no exit button
		if(Gdx.app.getType() != Application.ApplicationType.iOS) {
			tblCenter.row().space(0.01f*vpHeight);
			TextButton btnExit = new TextButton(I18nManager.getMenu("exitHeader"), skin);
			
			tblCenter.add(btnExit).width(0.5f*vpWidth).height(0.15f*vpHeight);
			btnExit.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Unlike the other buttons, this one names no next screen and leaves the field
					// null.
					screen = null;
				}
			});
		}
		
		window.add(tblCenter).expandY();
		
		window.row().space(10);
		Label lblCopyright = new Label("\u00A9 2014 Example Studio", skin, "very-small");
		window.add(lblCopyright);
	}	
}
