package hud.layouts;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Each layout draws in two passes, one in world space and one in screen space.
 */
public interface IHUDLayout {
    /** Draw contents of hud canvas (in world space) as it is laid out and configured in world space.
     */
    public void drawWorldSpace(SpriteBatch sb, Camera c);
    
    /** Draw contents of hud canvas (in screen space) as it is laid out and configured in screen space.
     */
    public void drawScreenSpace(SpriteBatch sb, Camera c);
}
