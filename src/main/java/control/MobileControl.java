/*
 * Touch-screen control that also accepts gamepad and keyboard keys and maps them onto the Control
 * setters each frame. input clears the per-frame flags, reads up to two touch points into screen
 * zones sized by buttonSize, ORs in key states, then forwards the results. The menu and minimap
 * touch buttons fire once on release rather than while held. draw renders the buttons in matching
 * zones, highlighting pressed ones and hiding disabled ones, using the flags left by the last
 * input call.
 */
package control;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import utils.DrawUtils;
import utils.IActionResolver;
import utils.TextureLoader;

public class MobileControl extends Control {

    private final TextureRegion buttonLeft = TextureLoader.loadPacked("entities", "mobileButtonLeft");
    private final TextureRegion buttonRight = TextureLoader.loadPacked("entities", "mobileButtonRight");
    private final TextureRegion buttonA = TextureLoader.loadPacked("entities", "mobileButtonA");
    private final TextureRegion buttonB = TextureLoader.loadPacked("entities", "mobileButtonB");
    private final TextureRegion buttonMinimap = TextureLoader.loadPacked("entities", "mobileButtonMinimap");
    private final TextureRegion buttonMenu = TextureLoader.loadPacked("entities", "mobileButtonMenu");
    private final TextureRegion buttonPressedBG = TextureLoader.loadPacked("entities", "mobileButtonPressedBG");
    /**
     * Per-frame results, rebuilt by every input call and read back by draw.
     */
    private boolean left = false, right = false, actionA = false, actionB = false, openMinimap = false, openMenu = false;
    /**
     * These persist across frames so the corner buttons trigger only after the touch is lifted.
     */
    private boolean openMinimapPressed = false, openMenuPressed = false;
    private final float buttonSize;

    public MobileControl(float buttonSize) {
        this.buttonSize = buttonSize;
    }

    @Override
    public void input(IActionResolver ar) {
    	openMenu = false;
    	openMinimap = false;
    	actionB = false;
    	actionA = false;
    	right = false;
    	left = false;
        // Only the first two pointers are checked, one for moving and one for an action.
        for (int i = 0; i < 2; i++) {
            if (Gdx.input.isTouched(i)) {
                int x = Gdx.input.getX(i);
                int y = Gdx.input.getY(i);
                // Touch y grows downward, so this is the lower half. From the left edge, [0, size]
                // is left and (size, 2*size] is right; from the right edge, the last size is A and
                // the one before it B. With width 1000 and size 100, x=150 is right, x=850 is B,
                // and x=500 hits nothing.
                if (y > Gdx.graphics.getHeight() / 2) {
                	if(x <= (buttonSize)) {
                		left = true;
                	} else if(x <= (2*buttonSize)) {
                		right = true;
                	} else if(x >= (Gdx.graphics.getWidth() - buttonSize)) {
                		actionA = true;
                	} else if(x >= (Gdx.graphics.getWidth() - 2*buttonSize)) {
                		actionB = true;
                	}
                } else {
                	// In the upper half only the corners count: the right corner for the minimap,
                	// the left one for the menu.
                	if(x >= (Gdx.graphics.getWidth() - buttonSize)) {
                		openMinimapPressed = true;
                	} else if(x <= buttonSize) {
                		openMenuPressed = true;
                	}
                }
            }
        }
        // Fires once the screen is no longer touched, so holding the button does nothing until
        // release.
        if(openMinimapPressed && !Gdx.input.isTouched()) {
        	openMinimap = true;
        	openMinimapPressed = false;
        }
        if(openMenuPressed && !Gdx.input.isTouched()) {
        	openMenu = true;
        	openMenuPressed = false;
        }
        // Gamepad buttons
        if(Gdx.input.isKeyPressed(Keys.DPAD_CENTER)) {
        	actionA = true;
        }
        if(Gdx.input.isKeyPressed(Keys.BUTTON_X)) {
        	actionB = true;
        }
        // Left wins if both directions are held.
        if(Gdx.input.isKeyPressed(Keys.DPAD_LEFT)) {
        	left = true;
        } else if(Gdx.input.isKeyPressed(Keys.DPAD_RIGHT)) {
        	right = true;
        }
        if(Gdx.input.isKeyPressed(Keys.BUTTON_SELECT)) {
        	openMinimap = true;
        }
        if(Gdx.input.isKeyPressed(Keys.BUTTON_MODE)) {
        	openMenu = true;
        }
        // Now for keyboards
        if(Gdx.input.isKeyPressed(Keys.SPACE) || Gdx.input.isKeyPressed(Keys.DPAD_UP) || Gdx.input.isKeyPressed(Keys.X)) {
        	actionA = true;
        }
        if(Gdx.input.isKeyPressed(Keys.Y) || Gdx.input.isKeyPressed(Keys.Z) || Gdx.input.isKeyPressed(Keys.CONTROL_LEFT)) {
        	actionB = true;
        }
        if(Gdx.input.isKeyPressed(Keys.DPAD_LEFT)) {
        	left = true;
        } else if(Gdx.input.isKeyPressed(Keys.DPAD_RIGHT)) {
        	right = true;
        }
        if(Gdx.input.isKeyPressed(Keys.TAB)) {
        	openMinimap = true;
        }
        // Each setter may still replace these with a scripted or disabled value before it reaches
        // the controlled entity.
        setRight(right);
        setLeft(left);
        setActionA(actionA);
        setActionB(actionB);
        // The minimap respects its disabled flag here; the menu has no such flag.
        if(openMinimap && isMinimapEnabled()) openMinimap();
        if(openMenu) {
        	openPauseMenu();
        }
    }

    @Override
    public void draw(SpriteBatch sb, Camera c) {
        // Drawing uses a space centred on the origin, so the edges lie at plus and minus half the
        // screen width and height.
        float leftEdge = -Gdx.graphics.getWidth() / 2;
        float rightEdge = leftEdge * -1;
        float bottom = -Gdx.graphics.getHeight() / 2;
        float top = bottom * -1;

        // offsetX is half a zone, its centre. Icons are capped at the texture's width and centred
        // in their zone; with size 100 and a 64-wide icon, the left icon starts at leftEdge + 50 -
        // 32.
        float offsetX = buttonSize / 2;
        float drawnButtonSize = Math.min(buttonSize, buttonLeft.getRegionWidth());
        // The pressed highlight fills the bottom quarter of the screen across the button's zone.
        float bgHeight = (Gdx.graphics.getHeight()/4);
        if(isLeftEnabled()) {
        	if(left) DrawUtils.drawStretched(sb, buttonPressedBG, leftEdge, bottom, buttonSize, bgHeight);
	        DrawUtils.drawStretched(sb, buttonLeft, leftEdge + offsetX - drawnButtonSize / 2, bottom + 20, drawnButtonSize);
        }
        if(isRightEnabled()) {
        	if(right) DrawUtils.drawStretched(sb, buttonPressedBG, leftEdge + 2 * offsetX, bottom, buttonSize, bgHeight);
	        DrawUtils.drawStretched(sb, buttonRight, leftEdge + 3 * offsetX - drawnButtonSize / 2, bottom + 20, drawnButtonSize);
        }
        if(isActionAEnabled()) {
        	if(actionA) DrawUtils.drawStretched(sb, buttonPressedBG, rightEdge - buttonSize, bottom, buttonSize, bgHeight);
        	DrawUtils.drawStretched(sb, buttonA, rightEdge - offsetX - drawnButtonSize / 2, bottom + 20, drawnButtonSize);
        }
        if(isActionBEnabled()) {
        	if(actionB) DrawUtils.drawStretched(sb, buttonPressedBG, rightEdge - 2*buttonSize, bottom, buttonSize, bgHeight);
        	// B is centred 3*offsetX, one and a half zones, in from the right edge, the middle of
        	// the second zone.
        	DrawUtils.drawStretched(sb, buttonB, rightEdge - 3*offsetX - drawnButtonSize / 2, bottom + 20, drawnButtonSize);
        }
        if(isMinimapEnabled()) DrawUtils.drawStretched(sb, buttonMinimap, rightEdge - drawnButtonSize - 20, top - 20 - drawnButtonSize, drawnButtonSize);
        // The menu button has no enable flag and is always drawn.
        DrawUtils.drawStretched(sb, buttonMenu, leftEdge + 20, top - 20 - drawnButtonSize, drawnButtonSize);
    }

}
