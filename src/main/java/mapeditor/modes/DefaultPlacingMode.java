/*
 * Base for modes that place one entity per click at the cursor. Each update snaps the mouse
 * position to the grid rules the subclass picked for each axis. A click then calls the subclass's
 * create, and the world-space draw marks the snapped point with a dot.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import utils.DrawUtils;
import utils.Screen;

public abstract class DefaultPlacingMode extends MapeditorMode {
  /**
   * Snapped cursor in world units. It is overwritten every update, so anything that must outlive
   * the frame needs a copy.
   */
  protected final Vector2 curPos = new Vector2();

  private final Camera.ConstraintSettings csX;
  private final Camera.ConstraintSettings csY;

  public DefaultPlacingMode(Camera.ConstraintSettings csX, Camera.ConstraintSettings csY) {
    this.csX = csX;
    this.csY = csY;
  }

  @Override
  public void update(float dTime, Camera c) {
    curPos.set(c.getMouseLocationInWorldCoordsX(csX), c.getMouseLocationInWorldCoordsY(csY));
  }

  @Override
  public Screen handleClick(Camera c) {
    create();
    return null;
  }

  protected abstract void create();

  @Override
  public void drawWorldSpace(SpriteBatch sb, Camera camera) {
    // World units are scaled by 8 to get draw coordinates. A cursor at (2.5, 3) draws at (20, 24).
    DrawUtils.drawDot(sb, curPos.x * 8, curPos.y * 8);
  }

}
