/*
 * Shows a speech box in screen space with an optional avatar, revealing the speaker's line
 * character by character. It then waits for a key, a shoot button or a touch, or for a timer. Each
 * frame the owner calls update to advance the reveal and the auto-continue timer, input to handle
 * presses, and drawScreenSpace to render. The owner polls isFinished to know when the dialog is
 * done. The line is fetched by id from I18nManager and wrapped once into fullText, with the
 * speaker name and quotes added.
 */
package hud;

import I18n.I18nManager;

import camera.Camera;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

import control.IGamepadInput;

import debug.DSM;

import utils.DrawUtils;
import utils.FontLoader;
import utils.FontUtils;
import utils.IActionResolver;
import utils.InputUtils;
import utils.TextureLoader;
import utils.Timer;

public class Dialog {

	protected BitmapFont textFont;
	protected boolean finished = false;
	protected final NinePatch bg;
	private float continueSignBounce = 0;
	private int textRevealedCount = 0;
	/**
	 * Each time it fires it reveals one more character. It resets itself only while the count is
	 * below text.length()+2, the value the rest of the class treats as fully revealed.
	 */
	private final Timer textRevealTimer = new Timer(0.005f, new Timer.Delegate() {			
		@Override
		public void fire(Timer timer) {
			if(textRevealedCount < text.length()+2) {				
				textRevealedCount++;
				timer.reset();
			}
		}
	});
	private boolean shootReleased = false;
	private boolean shootPressed = false;

	private final String id;
	protected final String text;
	protected final boolean avatorRight;
	protected final String avatarName;
	private final Timer autoContinueAfterTimer;
	protected final TextureRegion avatar;
	protected final float avatarScalefactor;
	protected final String fullText;
	private final Color bgColor;
	private final TextureRegion continueKey;


    
    public Dialog(String id, boolean avatorRight, String avatar, String avatarName, float avatarScalefactor, Float autoContinueAfter) {
    	// 9-patch background
    	bg = new NinePatch(TextureLoader.loadPacked("entities", "dialogBG"), 30,30,30,30);
    	
    	this.id = id;
        text = I18nManager.getDialog(id);
        this.avatorRight = avatorRight;
        this.avatarName = avatarName;
        // With no auto-continue time, the dialog waits for player input. Otherwise it ends on its
        // own when this timer fires, and input is ignored.
        autoContinueAfterTimer = (autoContinueAfter != null) ? new Timer(autoContinueAfter, new Timer.Delegate() {			
			@Override
			public void fire(Timer timer) {
				finished = true;
			}
		}) : null;
        
        if(avatar != null && !avatar.isEmpty()) {
        	this.avatar = TextureLoader.loadPacked("entities", avatar);
        } else {
        	this.avatar = null;
        }
        
        this.avatarScalefactor = avatarScalefactor;
        
        // Lines wrap at 32 characters beside an avatar and at 38 without one.
        fullText = wrapString(avatarName + ": " + '"' + text + '"', (this.avatar != null) ? 32 : 38);
        bgColor = new Color(1f, 1f, 1f, 0.8f);        
        
        if(Gdx.app.getType() == Application.ApplicationType.Desktop && !DSM.forceMobileControls()) {
        	continueKey = TextureLoader.loadPacked("entities", "desktopKeyActionB");
        } else {
        	continueKey = TextureLoader.loadPacked("entities", "dialogContinueSign");
        }
             
        // Loads textFont, which drawScreenSpace needs, so the dialog can be drawn straight after
        // construction.
        resize();
    }

    public void resize() {
    	textFont = FontLoader.load("PressStart2PCustom.ttf", FontUtils.scaleFontSize(22));
    	textFont.setColor(0.1f, 0.1f, 0.1f, 1);
    }
    
    public void drawScreenSpace(SpriteBatch sb, Camera c) {
    	float bottom = -Gdx.graphics.getHeight()/2;
    	float left = -Gdx.graphics.getWidth()/2;
    	float right = Gdx.graphics.getWidth()/2;
    	    
    	
		// Integer layout unit taken from the screen width: at 1280 pixels, floor(13.64 + 1.4) =
		// 15.
		int zoomfactor = (int)Math.floor((Gdx.graphics.getWidth()+84)/100f + 1.4f);
		
		if(avatar != null) {
			float avatarWidth = avatar.getRegionWidth()*zoomfactor*2*avatarScalefactor;
			float avatarHeight = avatar.getRegionHeight()*zoomfactor*2*avatarScalefactor;
			if(avatorRight) {
				float avatarXOffset = zoomfactor*2;
				float avatarYOffset = zoomfactor*2;
				DrawUtils.drawStretched(sb, avatar, right - avatarWidth/2 - avatarXOffset, bottom + (avatar.getRegionHeight()/2) + avatarYOffset, avatarWidth, avatarHeight, 0, avatorRight, false);
			} else {
				float avatarXOffset = zoomfactor*2;
				float avatarYOffset = zoomfactor*2;
				DrawUtils.drawStretched(sb, avatar, left + avatarWidth/2 + avatarXOffset, bottom + (avatar.getRegionHeight()/2) + avatarYOffset, avatarWidth, avatarHeight, 0, avatorRight, false);
			}
		}
		
		float bgWidth = Gdx.graphics.getWidth()-zoomfactor*2;
		if(avatar != null) bgWidth = Gdx.graphics.getWidth()-zoomfactor*15;
		float bgXOffset = zoomfactor*1;
		float bgYOffset = zoomfactor*1;
		// With an avatar on the left, the box is pushed right to leave room for it. At width 1280
		// and zoomfactor 15, the box is 1280 - 225 = 1055 wide and starts 210 pixels in.
		if(avatar != null && !avatorRight) bgXOffset = Gdx.graphics.getWidth()-bgWidth-zoomfactor*1;
		float bgHeight = zoomfactor*2+textFont.getLineHeight()*2f;		

		bg.draw(sb, left + bgXOffset, bottom + bgYOffset, bgWidth, bgHeight);
		
		float textXOffset = zoomfactor*1 + bgXOffset + 10;
		float textYOffset = zoomfactor*1 + bgHeight - textFont.getLineHeight() - zoomfactor*1 - 10;
		float textWrapWidth = (avatar == null) ? bgWidth - zoomfactor * 2 : bgWidth - zoomfactor * 3;
		
		// The name plus two characters shows from the start, and the count adds to that. For
		// speaker "Bob", a count of 0 shows "Bob: " and a count of 1 adds the opening quote.
		// Newlines inserted by wrapString count as characters here.
		String revealedText = (textRevealedCount >= text.length()+2) ? fullText : fullText.substring(0, Math.min(textRevealedCount+avatarName.length() + 2, fullText.length()));
		
		DrawUtils.drawTextWrapped(sb, textFont, revealedText, left + textXOffset, bottom + textYOffset, textWrapWidth, Align.left);

		
		// The continue hint appears only once the whole text is revealed, and only on dialogs that
		// wait for input.
		if(textRevealedCount == text.length()+2 && autoContinueAfterTimer == null) {
			
	    	float signWidth = continueKey.getRegionWidth()*zoomfactor/14;
			float signHeight = continueKey.getRegionHeight()*zoomfactor/14;
			float signXOffset = zoomfactor*2;
			// Bobs up and down by half a zoomfactor, with one cycle every 2π/5 ≈ 1.26 of
			// accumulated dTime.
			float signYOffset = 2f*zoomfactor + (float)Math.cos(continueSignBounce*5)*zoomfactor*0.5f;
			
			DrawUtils.drawStretched(sb, continueKey, left + bgXOffset + bgWidth - signWidth/2 - signXOffset, bottom + signYOffset, -signWidth, signHeight, 0, avatorRight, false);
		}
    }

    public void input(IActionResolver actionResolver) {
    	if(autoContinueAfterTimer == null) {
    		boolean cont = false;
	    	if(Gdx.app.getType() == Application.ApplicationType.Desktop && !DSM.forceMobileControls()) {
	    		IGamepadInput gamepadInput = actionResolver.getGamepadInput();
	    		
	    		// Edge detection: shootReleased is true for one call after the shoot button goes
	    		// from held to up. It must be computed before shootPressed takes this frame's
	    		// state.
	    		if(shootPressed && !gamepadInput.getShoot()) {
	    			shootReleased = true;
	    		} 
	    		else shootReleased = false;
	
	    		if(gamepadInput.getShoot()) {
	    			shootPressed = true;
				}
	    		else shootPressed = false;
	    		
	    		if(InputUtils.isKeyReleased(Input.Keys.X) || shootReleased) cont = true;
	    	} else {
	    		if(Gdx.input.justTouched()) {
	    			cont = true;
	    		}
	    	}
	    	
	    	// The first continue skips the typing effect to the end; only a continue after the
	    	// full reveal finishes the dialog.
	    	if(cont) {
				if(textRevealedCount < text.length()+2) {
					textRevealedCount = text.length()+2;
				} else {
					finished = true;
				}
			}
	    	
    	}
    }

    public void update(float dTime) {
    	textRevealTimer.update(dTime);
    	
    	continueSignBounce += dTime;
    	
    	// The auto-continue countdown starts only after the full text is shown.
    	if(textRevealedCount >= text.length()+2 && autoContinueAfterTimer != null) {
			autoContinueAfterTimer.update(dTime);
    	}
    }
    
    public boolean isFinished() {
		return finished;
    }
  
    /**
     * Breaks at the last space at or before each charWrap step and trims each line; a stretch with
     * no space is cut hard at charWrap characters. For "aaa bbbb" with charWrap 5, the scan stops
     * at the space at index 3, giving "aaa\nbbbb". The next break is measured from the new break,
     * and the loop stops once the rest fits on one line.
     */
    private String wrapString(String string, int charWrap) {
    	int lastBreak = 0;
    	int nextBreak = charWrap;
    	String setString = "";
    	
    	if(string.length()>charWrap) {
    		do {
    			while (string.charAt(nextBreak)!=' ' && nextBreak>lastBreak){
    				nextBreak--;
    			}
    			if (nextBreak==lastBreak){
    				nextBreak=lastBreak+charWrap;
    			}

    			setString = setString + string.substring(lastBreak, nextBreak).trim();
    			setString = setString + "\n";

    			lastBreak = nextBreak;
    			nextBreak += charWrap;

    		} while (nextBreak < string.length());

    		return setString + string.substring(lastBreak).trim();
    	} else {
    		return string;  //Original string for short strings
    	}
    }

}
