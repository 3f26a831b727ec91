/*
 * Builds the menu Skin once and shares it. The first call to load creates it from the texture
 * atlas, generated fonts and the JSON style file, and later calls return the same instance until
 * unload disposes it. Font sizes are fixed at that first call, so a new window size needs an
 * unload before the next load.
 */
package menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

public class SkinLoader {
	private static Skin skin = null;
	
	public static Skin load() {
		if(skin == null) {
			skin = new Skin();
			
			TextureAtlas atlas = new TextureAtlas(Gdx.files.internal("menu/menu.atlas"));
			skin.addRegions(atlas);
			
			FreeTypeFontGenerator gen = new FreeTypeFontGenerator(Gdx.files.internal("fonts/virtue.ttf"));
			FreeTypeFontGenerator.FreeTypeFontParameter fontParam = new FreeTypeFontGenerator.FreeTypeFontParameter();
			// Sizes scale with the window width relative to 800 pixels: at 1280 wide the factor is
			// 1.6, giving 64, 32, 16 and 21 (13 times 1.6 is 20.8, rounded up).
			float fontScaleFactor = Gdx.graphics.getWidth() / 800f;
			fontParam.size = Math.round(40 * fontScaleFactor);
			skin.add("very-big-font", gen.generateFont(fontParam));
			fontParam.size = Math.round(20 * fontScaleFactor);
			skin.add("default-font", gen.generateFont(fontParam));
			fontParam.size = Math.round(10 * fontScaleFactor);
			skin.add("very-small-font", gen.generateFont(fontParam));
			fontParam.size = Math.round(13 * fontScaleFactor);
			skin.add("small-font", gen.generateFont(fontParam));
			gen.dispose();
			
			skin.newDrawable(new NinePatchDrawable(atlas.createPatch("buttonActive")));
			
			// The JSON is loaded last because its styles refer by name to the regions and fonts
			// added above.
			skin.load(Gdx.files.internal("menu/menu.json"));
		}
		return skin;
	}
	
	public static void unload() {
		if(skin != null)
			skin.dispose();
		skin = null;
	}
}
