/*
 * Options menu for the Android settings: two volume sliders and a control-button width slider,
 * with back and save buttons. reload builds the whole layout and loads the current values from the
 * resolver's settings into the sliders, while the slider listeners only refresh their text labels.
 * Save copies the slider values back into the settings, writes them, applies the volumes to the
 * music and sound managers and moves to the main menu. Back and the back key leave without
 * touching the settings.
 */
package menu;

import I18n.I18nManager;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import music.MusicManager;
import music.SoundManager;

import settings.AndroidSettings;
import settings.SettingsSerializer;

import utils.IActionResolver;
import utils.Screen;

public class AndroidOptionsScreen extends UIScreen {
	/**
	 * Kept as fields because the save listener reads their values when it is clicked, long after
	 * reload has returned.
	 */
	private Slider soundVolumeSlider, musicVolumeSlider, buttonWidthSlider;
	
	public AndroidOptionsScreen(IActionResolver ar, Background bg) {
		super(ar, bg);
	}
	
	@Override
	protected void reload() {
		super.reload();
		// The cast assumes the resolver returns AndroidSettings here; any other settings type
		// throws ClassCastException.
		final AndroidSettings ds = (AndroidSettings)ar.getSettings();
		
		Button save = new TextButton(I18nManager.getMenu("save"), skin);
		save.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The settings object is updated from the sliders before serializing, so the data
				// written below holds the new values.
				ds.setSoundVolume(soundVolumeSlider.getValue());
				ds.setMusicVolume(musicVolumeSlider.getValue());
				ds.setButtonWidth(buttonWidthSlider.getValue());
				
				SettingsSerializer ss = new SettingsSerializer(ds);
				ss.write(ar);
				
				// Volumes are applied from the settings just set, so playback matches what was
				// saved.
				MusicManager.setMusicVolume(ds.getMusicVolume());
				SoundManager.setSoundVolume(ds.getSoundVolume());
				
				screen = new MainmenuScreen(ar, bg);
			}
		});
		
		Button back = new TextButton(I18nManager.getMenu("back"), skin);
		back.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				screen = new MainmenuScreen(ar, bg);
			}
		});
		
		Label sl = new Label(I18nManager.getMenu("audio")+":", skin);
		Label lblSound = new Label(I18nManager.getMenu("sound"), skin);
		Label lblMusic = new Label(I18nManager.getMenu("music"), skin);
		// Percent text is the 0..1 volume times 100, rounded: a volume of 0.35 shows "35%".
		int valSound = Math.round(ds.getSoundVolume()*100);
		final Label lblSoundPerc = new Label(String.valueOf(valSound) + "%", skin);
		int valMusic = Math.round(ds.getMusicVolume()*100);
		final Label lblMusicPerc = new Label(String.valueOf(valMusic) + "%", skin);
		// Range 0 to 1 in steps of 0.05, giving 21 positions from 0% to 100%.
		musicVolumeSlider = new Slider(0, 1, 0.05f, false, skin);
		musicVolumeSlider.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				int val = Math.round(musicVolumeSlider.getValue()*100);
				String valT = String.valueOf(val) + "%";
				lblMusicPerc.setText(valT);
			}
		});
		soundVolumeSlider = new Slider(0, 1, 0.05f, false, skin);
		soundVolumeSlider.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				int val = Math.round(soundVolumeSlider.getValue()*100);
				String valT = String.valueOf(val) + "%";
				lblSoundPerc.setText(valT);
			}
		});
		
		Label lblButtonWidth = new Label(I18nManager.getMenu("buttonWidth"), skin);
		// Range 0.5 to 4.5 in steps of 0.5; the label shows the raw float followed by " cm", for
		// example "2.5 cm".
		buttonWidthSlider = new Slider(0.5f, 4.5f, 0.5f, false, skin);
		Label lblControls = new Label(I18nManager.getMenu("controls")+":",  skin);
		// Read before the stored width is applied, so this first text is the slider's initial
		// value; the change listener replaces it once setValue runs below.
		float val = buttonWidthSlider.getValue();
		final Label lblButtonWidthValue = new Label(String.valueOf(val)+" cm",  skin);
		buttonWidthSlider.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				float val = buttonWidthSlider.getValue();
				String valT = String.valueOf(val)+" cm";
				lblButtonWidthValue.setText(valT);
			}
		});
		
		float mv = ds.getMusicVolume();
		float sv = ds.getSoundVolume();
		float bw = ds.getButtonWidth();
		// Values are set only after every listener is attached, because in libGDX setValue fires a
		// ChangeEvent, and that event rewrites each label from the stored setting.
		musicVolumeSlider.setValue(mv);
		soundVolumeSlider.setValue(sv);
		buttonWidthSlider.setValue(bw);
		
		// Clearing first makes a repeated reload replace the layout instead of adding a second
		// copy under the first.
		window.clear();
		window.align(Align.top | Align.center);
		
		Table container = new Table();
		container.setWidth(getPercentageWidth(1f));
		container.setHeight(getPercentageHeight(1f));
		
		Label header = new Label(I18nManager.getMenu("options"), skin, "header1");
		header.setAlignment(Align.center);
		container.add(header).colspan(2).center().width(getPercentageWidth(0.96f)).pad(getPercentageWidth(0.02f));
		
		container.row();
		
		
		int hPad = getPercentageWidth(0.02f), vPad = getPercentageHeight(0.04f);
		
		Table innerAudio = new Table();
		innerAudio.add(sl).pad(vPad, hPad, vPad, hPad).align(Align.left);
		
		Table innerSound = new Table();
		innerSound.add(lblSoundPerc);
		innerSound.row();
		innerSound.add(soundVolumeSlider).pad(0, hPad, 0, hPad).expandX().width(getPercentageWidth(0.25f));
		innerSound.row();
		innerSound.add(lblSound);
		
		innerAudio.add(innerSound).expandX().align(Align.left);
		
		Table innerMusic = new Table();
		innerMusic.add(lblMusicPerc);
		innerMusic.row();
		innerMusic.add(musicVolumeSlider).pad(0, hPad, 0, hPad).expandX().width(getPercentageWidth(0.25f));
		innerMusic.row();
		innerMusic.add(lblMusic);
		innerAudio.add(innerMusic).expandX().align(Align.left);
		
		innerSound.align(Align.left);
		
		/** Controls */
		Table innerControls = new Table();
		
		innerControls.add(lblControls).pad(vPad, hPad, vPad, hPad).align(Align.left);
		
		Table innerButtonWidth = new Table();
		innerButtonWidth.add(lblButtonWidthValue);
		innerButtonWidth.row();
		innerButtonWidth.add(buttonWidthSlider).pad(0, hPad, 0, hPad).expandX().width(getPercentageWidth(0.25f));
		innerButtonWidth.row();
		innerButtonWidth.add(lblButtonWidth);
		innerControls.add(innerButtonWidth).expandX().align(Align.left);
		
		container.add(innerAudio).colspan(2).expandY().width(getPercentageWidth(0.9f));
		container.row();
		container.add(innerControls).colspan(2).expandY().width(getPercentageWidth(0.9f));
		
	
		container.row();
		// Back and save share the last row as two columns, which is why the header and the audio
		// and controls tables use colspan(2).
		container.add(back).width(getPercentageWidth(0.3f)).pad(vPad, hPad, vPad, hPad).height(getPercentageHeight(0.15f)).align(Align.left).uniformX();
		container.add(save).width(getPercentageWidth(0.3f)).pad(vPad, hPad, vPad, hPad).height(getPercentageHeight(0.15f)).align(Align.right).fillX().expandX();
		
		window.row();
		window.add(container).expand().fill().align(Align.center);
	}

	@Override
	protected Screen onBackPressed() {
		// The back key returns to the main menu without saving, just like the back button.
		return new MainmenuScreen(ar, bg);
	}
}
