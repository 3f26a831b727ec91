/*
 * Draws a one-line on-screen hint over a scaled nine-patch background: a verb, a control icon, "
 * to " and a text. The hint fades in and out by its remaining time. The constructor loads the
 * font, the background, and a desktop and a mobile icon for every button. draw picks an icon by
 * platform and the debug override, measures the whole line with GlyphLayout, sizes the background
 * from that width, then lays the pieces out left to right. The caller owns ttl and must lower it
 * between frames for the fade to run.
 */
package hud;

import camera.Camera;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

import debug.DSM;

import utils.DrawUtils;
import utils.FontLoader;
import utils.FontUtils;
import utils.ScaledNinePatch;
import utils.TextureLoader;

public class ControlTip {

	private BitmapFont controlTipFont;  
	private final ScaledNinePatch controlTipBG;
	private final TextureRegion buttonDesktopLeft, buttonDesktopLeftRight, buttonDesktopRight, buttonDesktopActionA, buttonDesktopActionB, buttonDesktopMinimap, buttonMobileLeft, buttonMobileLeftRight, buttonMobileRight, buttonMobileActionA, buttonMobileActionB, buttonMobileMinimap;
    
	public static enum ControlTipType {
		Press,
		Hold,
		Drag,
        /**
         * Do tips have no verb or icon; draw shows only their text.
         */
        Do,
	}
	
	public static enum ControlTipButton {
		Left,
		Right,
		ActionA,
		ActionB,
		LeftRight,
		Minimap,
	}

	/**
	 * Remaining display time, package-private so the owner can count it down; draw reads it only
	 * to set alpha.
	 */
	float ttl;
	private final ControlTipType type;
	private final ControlTipButton button;
	private final String text;
	final int index;
	
    public ControlTip(float ttl, ControlTipType type, ControlTipButton button, String text, int index) {
    	// Every instance loads its own font and all twelve icons, even though it draws at most one
    	// icon.
    	controlTipFont = FontLoader.load("plantagenet.ttf", FontUtils.scaleFontSize(20));      	
    	controlTipBG = new ScaledNinePatch(TextureLoader.loadPacked("entities", "controlTipBG"), 6, 6, 11, 11);
    	buttonDesktopLeft = TextureLoader.loadPacked("entities", "desktopKeyLeft");
    	buttonDesktopLeftRight = TextureLoader.loadPacked("entities", "desktopKeyLeftRight");
    	buttonDesktopRight = TextureLoader.loadPacked("entities", "desktopKeyRight");
    	buttonDesktopActionA = TextureLoader.loadPacked("entities", "desktopKeyActionA");
    	buttonDesktopActionB = TextureLoader.loadPacked("entities", "desktopKeyActionB");
    	buttonDesktopMinimap = TextureLoader.loadPacked("entities", "desktopKeyMinimap");
    	buttonMobileLeft = TextureLoader.loadPacked("entities", "mobileButtonLeft");
    	buttonMobileLeftRight = TextureLoader.loadPacked("entities", "mobileButtonLeftRight");
    	buttonMobileRight = TextureLoader.loadPacked("entities", "mobileButtonRight");
    	buttonMobileActionA = TextureLoader.loadPacked("entities", "mobileButtonA");
    	buttonMobileActionB = TextureLoader.loadPacked("entities", "mobileButtonB");
    	buttonMobileMinimap = TextureLoader.loadPacked("entities", "mobileButtonMinimap");
    	
		this.ttl = ttl;
		this.type = type;
		this.button = button;
		this.text = text;
		this.index = index;
		
    }

	
	public void draw(SpriteBatch sb, Camera c, float x, float y) {
		// Background scale is the camera base zoom divided by 1.5, rounded and never below 1; a
		// zoom of 4 gives round(2.67) = 3.
		controlTipBG.setScale(Math.max(1, Math.round(c.getBaseZoomfactor()/1.5f)));	
		// Fades in while ttl is above 4 and fades out below 1: ttl 4.6 gives alpha 0.4, and ttl
		// 0.3 gives 0.3. The batch tint changes only in these two cases and is reset to white at
		// the end of draw.
		if(5-ttl < 1)  {		
			sb.setColor(1,1,1,5-ttl);
			controlTipFont.setColor(0.274509804f, 0.258823529f, 0.176470588f, 5-ttl);
		} else if(ttl < 1)  {		
			sb.setColor(1,1,1,ttl);
			controlTipFont.setColor(0.274509804f, 0.258823529f, 0.176470588f, ttl);
		} else {
			controlTipFont.setColor(0.274509804f, 0.258823529f, 0.176470588f, 1);
		}
		
		TextureRegion desktopButton = null;
		TextureRegion mobileButton = null;
		
		// Both the desktop and the mobile image are picked here because the platform check further
		// down decides which one is drawn.
		switch(button) {
	        case Left:
	        	desktopButton = buttonDesktopLeft;
	        	mobileButton = buttonMobileLeft;
	            break;
	        case Right:
	        	desktopButton = buttonDesktopRight;
	        	mobileButton = buttonMobileRight;
	            break;
	        case ActionA:
	        	desktopButton = buttonDesktopActionA;
	        	mobileButton = buttonMobileActionA;
	            break;
	        case ActionB:
	        	desktopButton = buttonDesktopActionB;
	        	mobileButton = buttonMobileActionB;
	            break;
	        case LeftRight:
	        	desktopButton = buttonDesktopLeftRight;
	        	mobileButton = buttonMobileLeftRight;
	            break;
	        case Minimap:
	        	desktopButton = buttonDesktopMinimap;
	        	mobileButton = buttonMobileMinimap;
	            break;
		}
		
		float buttonWidth;
		// Desktop icons keep their pixel width, while mobile icons are shrunk by 1.5. The same
		// width is used for the layout sum and for the stretched draw below.
		if(Gdx.app.getType() == Application.ApplicationType.Desktop && !DSM.forceMobileControls()) {
			buttonWidth = desktopButton.getRegionWidth();
		} else {
			buttonWidth = mobileButton.getRegionWidth()/1.5f;
		}
		
		String toText = " to ";
		String verb = "";
		
		// Do has no case here, so verb stays empty.
		switch(this.type) {
	        case Press:
	        	verb = "Press";
	            break;
	        case Hold:
	        	verb = "Hold";
	            break;
	        case Drag:
	        	verb = "Drag";
	            break;
		}
		
    	if(this.type == ControlTipType.Do) {
			float lineWidth = new GlyphLayout(controlTipFont, text).width;
			
			// Horizontal padding is 18 times the scale on each side (2*3*6 in total). Vertical
			// padding totals 15 times the scale. At scale 2, a 100-pixel line gets a
			// 172-pixel-wide background.
			float bgWidth = lineWidth + 2*3*controlTipBG.getScale() * 6;
			float lineHeight = controlTipFont.getLineHeight();
			float bgHeight = lineHeight + 2.5f*controlTipBG.getScale() * 6;
			
			// The text starts half a line plus one side padding left of x, then 10 pixels further.
			// At scale 1 with a 100-pixel line, lx = x - 68 and the background starts 18 pixels
			// further left, at x - 86.
			float lx = x - (lineWidth/2 + 3*controlTipBG.getScale() * 6) - 10;
			float ly = y + 3*controlTipBG.getScale();		
			
			controlTipBG.draw(sb, lx - 3*controlTipBG.getScale() * 6, ly - (4*controlTipBG.getScale()), bgWidth, bgHeight);
			
			DrawUtils.drawText(sb, controlTipFont, text, lx, ly, Align.left);  		
				
    	} else {
			// This sum must match the drawing steps below piece by piece (verb, one space advance,
			// icon, " to ", text), or the background will not fit the drawn line.
			float lineWidth = new GlyphLayout(controlTipFont, verb).width + controlTipFont.getSpaceXadvance() + buttonWidth + new GlyphLayout(controlTipFont, toText).width + new GlyphLayout(controlTipFont, text).width;
			
			float bgWidth = lineWidth + 2*3*controlTipBG.getScale() * 6;
			float lineHeight = controlTipFont.getLineHeight();
			float bgHeight = lineHeight + 2.5f*controlTipBG.getScale() * 6;
			
			float lx = x - (lineWidth/2 + 3*controlTipBG.getScale() * 6) - 10;
			float ly = y + 3*controlTipBG.getScale();		
			
			controlTipBG.draw(sb, lx - 3*controlTipBG.getScale() * 6, ly - (4*controlTipBG.getScale()), bgWidth, bgHeight);
			
			DrawUtils.drawText(sb, controlTipFont, verb, lx, ly, Align.left);  		
			// Advances the pen by the same widths that were summed into lineWidth.
			lx += new GlyphLayout(controlTipFont, verb).width;
			lx += controlTipFont.getSpaceXadvance();
			
			if(Gdx.app.getType() == Application.ApplicationType.Desktop && !DSM.forceMobileControls()) {
				// Both branches place the icon half the desktop key's height above ly, less 5
				// pixels.
				DrawUtils.draw(sb, desktopButton, lx, (desktopButton.getRegionHeight()/2) + ly - 5);
			} else {
				DrawUtils.drawStretched(sb, mobileButton, lx, (desktopButton.getRegionHeight()/2) + ly - 5, buttonWidth, mobileButton.getRegionHeight()/1.5f);
			}
		
			
			lx += buttonWidth;
			DrawUtils.drawText(sb, controlTipFont, toText, lx, ly, Align.left);  		
			lx += new GlyphLayout(controlTipFont, toText).width;
			  
			DrawUtils.drawText(sb, controlTipFont, text, lx, ly, Align.left);  		
			  	
    	}      
  
    	
		// Restores white so later draws with this batch and font are not tinted or faded.
		sb.setColor(Color.WHITE);
		controlTipFont.setColor(Color.WHITE);

	}

}
