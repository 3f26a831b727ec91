package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.boss.dummyShield.DummyShield;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * Key 1 toggles which way the walker faces.
 */
public class DummyShieldMode extends DefaultPlacingMode {
    private boolean facingRight = true;

    public DummyShieldMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
        addCommand(Keys.NUM_1, new Command() {
            @Override
            public void action() {
                facingRight = !facingRight;
            }
        });
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new DummyShield.DummyShieldData(curPos, facingRight, 0L));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "facingRight", facingRight);
    }
}
