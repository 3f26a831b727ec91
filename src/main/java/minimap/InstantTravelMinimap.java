/*
 * Converts the pointer position into minimap world coordinates and then into integer sector
 * indices, and reports a sector only when a callback is set and the world contains that sector.
 */
package minimap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import utils.IActionResolver;

import world.World;

/**
 * A minimap that differs from the regular one:
 * - no sector blinking
 * - allows interaction by clicking on a sector, which is reported to the click callback
 */
public class InstantTravelMinimap extends Minimap {
    private final IClickSectorCallback csCB;

    public InstantTravelMinimap(World.SectorData currentSector, ICloseCallback closeCB, IClickSectorCallback csCB, boolean isMobile) {
        super(currentSector, closeCB, isMobile, true);
        this.csCB = csCB;
    }

    @Override
    protected SectorRep createSectorRep(World.SectorData sd) {
        return new MySectorRep(sd);
    }

    protected class MySectorRep extends SectorRep {
        public MySectorRep(World.SectorData sd) {
            super(sd);
        }

        @Override
        protected float getBlinkUpdateAmount() {
            // A zero step keeps the blink animation from advancing.
            return 0;
        }
    }

    @Override
    public void input(IActionResolver ar) {
        super.input(ar);

        // Checked every frame while the button is held, so the callback can run on several
        // consecutive frames for a single press.
        if (Gdx.input.isButtonPressed(Input.Buttons.LEFT)) {
            float mx = Gdx.input.getX();
            // Input Y grows downward; flipping it matches the camera's upward Y axis.
            float my = Gdx.graphics.getHeight() - Gdx.input.getY();

            //ScreenToWorld
            Vector3 cp = new Vector3(minimapCamera.position);
            Vector2 position = new Vector2(
                    cp.x + (mx - Gdx.graphics.getWidth() / 2) / zoomfactor,
                    cp.y + (my - Gdx.graphics.getHeight() / 2) / zoomfactor);

            // minimap units to sector coordinates
            position.x /= 36.0f;
            // Example: camera at x 360, zoomfactor 2, a click 72 pixels right of the screen center
            // gives 360 + 36 = 396, and 396 / 36 = 11, so the sector x is 11 after the cast
            // truncates.
            position.y /= 36.0f;

            int sx = (int) position.x;
            int sy = (int) position.y;

            if (csCB != null && World.sectorExists(sx, sy)) {
                World.SectorData sd = World.getSectorData(sx, sy);

                csCB.onClick(sd);
            }
        }
    }

    public interface IClickSectorCallback {
        void onClick(World.SectorData sector);
    }
}
