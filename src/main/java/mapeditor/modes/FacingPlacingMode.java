package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * A placing mode whose entity faces left or right; the given key toggles the facing.
 */
public abstract class FacingPlacingMode extends DefaultPlacingMode {
    /**
     * Starts true, so a freshly opened mode places right-facing entities.
     */
    protected boolean facingRight = true;

    public FacingPlacingMode(Camera.ConstraintSettings csX, Camera.ConstraintSettings csY, int facingKey) {
        super(csX, csY);
        // Each subclass chooses the key; the modes here use NUM_1 or NUM_2, whichever their own
        // commands leave free.
        addCommand(facingKey, new Command() {
            @Override
            public void action() {
                facingRight = !facingRight;
            }
        });
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Facing right", facingRight);
    }
}
