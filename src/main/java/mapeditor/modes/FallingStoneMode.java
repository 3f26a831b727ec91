/*
 * Places a falling stone in three stages of left clicks. The first click fixes the stone's
 * position. The next clicks feed the sensor BoxMaker until its box is finished. One more click
 * takes the cursor's y as the low point and assembles the stone. A right click drops everything
 * placed so far.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import entities.enemies.FallingStone;
import entities.factories.EntityAssembler;

import mapeditor.BoxMaker;

import servicelocator.SL;

import utils.DrawUtils;
import utils.Screen;
import utils.TextureLoader;

public class FallingStoneMode extends DefaultPlacingMode {
  /**
   * Null means no stone is pending. A non-null value marks the second and third stages.
   */
  private Vector2 position;
  private float lowY;
  private final BoxMaker sensor = new BoxMaker();
  private final TextureRegion fallingStone = TextureLoader.loadPacked("entities", "fallingStone");

  public FallingStoneMode() {
    super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
  }

  @Override
  public void drawWorldSpace(SpriteBatch sb, Camera camera) {
    super.drawScreenSpace(sb, camera);
    if (position != null) {
      // The sprite is drawn 8 draw units left of and below the scaled position.
      DrawUtils.draw(sb, fallingStone, position.x * 8 - 8, position.y * 8 - 8);
    }
    sensor.draw(sb, camera, curPos);
  }

  @Override
  public Screen handleClick(Camera c) {
    if (position == null) {
      position = new Vector2(curPos);
    } else if (!sensor.isFinished()) {
      sensor.set(curPos);
    } else {
      // Only the y of this final click is kept, as the stone's low point.
      lowY = curPos.y;
      create();
      // Resetting both the sensor and the position returns the mode to its first stage.
      sensor.clear();
      position = null;
    }
    return null;
  }

  @Override
  public Screen handleRightClick(Camera c) {
    sensor.clear();
    position = null;
    return null;
  }

  @Override
  protected void create() {
    SL.get(EntityAssembler.class).assemble(new FallingStone.FallingStoneData(position, 0, sensor.getSize(), sensor.getCenter(), lowY));
  }

}
