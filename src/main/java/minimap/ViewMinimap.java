/*
 * Shows the sector minimap as a read-only view with the player's inventory laid over it in screen
 * space. Only the current sector blinks. Below the top edge it draws counters for money, normal
 * keys and blue keys, then a row of collected signs and a row of collected items. All of these are
 * read from SaveManager on every draw, and item icons are loaded on first use and cached by item
 * id. counterFont is created in resize, so resize must run before draw.
 */
package minimap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

import entities.Key;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import persistence.player.SaveManager;

import utils.DrawUtils;
import utils.FontLoader;
import utils.MySpriteBatch;
import utils.TextureLoader;

import world.World.SectorData;

public class ViewMinimap extends Minimap{

	private BitmapFont counterFont;
	private final TextureRegion[] signsTR = new TextureRegion[4];
	private final TextureRegion keyTR = TextureLoader.loadPacked("minimap", "key");
	private final TextureRegion keyBlueTR = TextureLoader.loadPacked("minimap", "blueKey");
	private final TextureRegion moneyTR = TextureLoader.loadPacked("minimap", "money");
	/**
	 * Item icons loaded lazily in draw, keyed by item id, which is also the texture name in the
	 * minimap atlas.
	 */
	private final Map<String, TextureRegion> itemTR = new HashMap<String, TextureRegion>();
	
	protected class MySectorRep extends SectorRep{

		public MySectorRep(SectorData sd) {
			super(sd);
		}

		@Override
		protected float getBlinkUpdateAmount() {
			return sd==currentSector?1:0;
		}
		
	}
	
	@Override
	protected SectorRep createSectorRep(SectorData sd) {
		return new MySectorRep(sd);
	}

	public ViewMinimap(SectorData currentSector,  ICloseCallback closeCB, boolean isMobile) {
		super(currentSector, closeCB, isMobile, false);
		for(int i=0; i<signsTR.length;i++){
			// Texture names are one-based, so slot 0 holds sign1.
			signsTR[i] = TextureLoader.loadPacked("minimap", "sign"+(i+1));
		}
	}
	
	@Override
	public void draw(MySpriteBatch sb, float buttonSize){
		super.draw(sb, buttonSize);
		
		sb.setProjectionMatrix(normalCamera.combined);
		
		// The three counters share one line two line heights below the top, at x offsets of 0.5,
		// 3.5 and 7.5 line heights. Each number sits just right of its icon.
		DrawUtils.draw(sb, moneyTR, counterFont.getLineHeight()*0.5f, Gdx.graphics.getHeight()-counterFont.getLineHeight()*2);
		DrawUtils.drawText(sb, counterFont, String.valueOf(SaveManager.getMoney()), counterFont.getLineHeight()*0.5f+moneyTR.getRegionWidth(), 
																		Gdx.graphics.getHeight()-counterFont.getLineHeight()*2, Align.left);
		
		DrawUtils.draw(sb, keyTR, counterFont.getLineHeight()*3.5f, Gdx.graphics.getHeight()-counterFont.getLineHeight()*2);
		DrawUtils.drawText(sb, counterFont, String.valueOf(SaveManager.getNumKeys(Key.KeyData.Type.Normal)), 
								counterFont.getLineHeight()*3.5f+keyTR.getRegionWidth(), Gdx.graphics.getHeight()-counterFont.getLineHeight()*2, Align.left);
		
		DrawUtils.draw(sb, keyBlueTR, counterFont.getLineHeight()*7.5f, Gdx.graphics.getHeight()-counterFont.getLineHeight()*2);
		DrawUtils.drawText(sb, counterFont, String.valueOf(SaveManager.getNumKeys(Key.KeyData.Type.Blue)), 
								counterFont.getLineHeight()*7.5f+keyBlueTR.getRegionWidth(), Gdx.graphics.getHeight()-counterFont.getLineHeight()*2, Align.left);
		
		Set<Integer> signs = SaveManager.getCollectedSigns();
		float x = 0;
		// Only collected sign indices 0 to 3 are drawn, packed to the left. Signs {0,2} put sign1
		// at x 0 and sign3 at x 64.
		for(int i=0; i<signsTR.length; i++){
			if(signs.contains(i)){
				DrawUtils.draw(sb, signsTR[i], x, Gdx.graphics.getHeight()-counterFont.getLineHeight()*5);
				x+=64;
			}
		}
		
		Set<String> items = SaveManager.getCollectedItems();
		x = 10;
		for(String itemId:items){
			// Each icon is loaded the first time its id is seen, then reused from itemTR.
			if(!itemTR.containsKey(itemId))
				itemTR.put(itemId, TextureLoader.loadPacked("minimap", itemId));		
			DrawUtils.draw(sb, itemTR.get(itemId), x, Gdx.graphics.getHeight()-counterFont.getLineHeight()*7.2f);
			x+=64;
		}
	}
	
	@Override
	public void resize(float w, float h){
		super.resize(w, h);
		counterFont = FontLoader.load("frogWhiteRed", 12);
		// BitmapFontData.scale adds the amount to the current scale, so a font at scale 1 becomes
		// scale 2.
		counterFont.getData().scale(1);
	}
}
