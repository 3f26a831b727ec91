/*
 * Places a pull switch at the cursor on each left click. The cursor snaps horizontally to the half
 * grid and vertically to the full grid.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.PullSwitch;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class PullSwitchMode extends DefaultPlacingMode {
  public PullSwitchMode() {
    super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
  }

  @Override
  protected void create() {
    SL.get(EntityAssembler.class).assemble(new PullSwitch.PullSwitchData(curPos, 0));
  }

  @Override
  public void drawScreenSpace(SpriteBatch sb, Camera camera) {
    // Draws only the base mode name. No extra text lines are added.
    super.drawScreenSpace(sb, camera);
  }
}
