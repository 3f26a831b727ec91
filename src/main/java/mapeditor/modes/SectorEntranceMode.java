package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.factories.EntityAssembler;
import entities.spawn.SectorEntrance;

import servicelocator.SL;

/**
 * The hero appears exactly at the placed point; key 1 toggles which way it faces.
 */
public class SectorEntranceMode extends DefaultPlacingMode {
    private boolean facingRight = true;

    public SectorEntranceMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
        addCommand(Keys.NUM_1, new Command() {
            @Override
            public void action() {
                facingRight = !facingRight;
            }
        });
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new SectorEntrance.SectorEntranceData(curPos, 0L, facingRight));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Facing right", facingRight);
    }
}
