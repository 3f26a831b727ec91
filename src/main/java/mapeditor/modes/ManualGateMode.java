/*
 * Places a manual gate with two left clicks. The first click fixes the gate position, the second
 * fixes the anchor and assembles the gate. A right click cancels a gate that has not been
 * finished.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import entities.ManualGate;
import entities.factories.EntityAssembler;

import servicelocator.SL;

import utils.DrawUtils;
import utils.Screen;
import utils.TextureLoader;

public class ManualGateMode extends DefaultPlacingMode {
  private Vector2 gatePosition;
  private Vector2 anchorPosition;
  private final TextureRegion gate = TextureLoader.loadPacked("entities", "manualGate");

  public ManualGateMode() {
    super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
  }

  @Override
  public void drawWorldSpace(SpriteBatch sb, Camera camera) {
    super.drawScreenSpace(sb, camera);
    if (gatePosition != null) {
      // The sprite is drawn 2 left of and 12 below the scaled gate position.
      DrawUtils.draw(sb, gate, gatePosition.x * 8 - 2, gatePosition.y * 8 - 12);
    }
  }

  @Override
  public Screen handleClick(Camera c) {
    if (gatePosition == null) {
      // Both points sit 1.5 units above the snapped cursor. A cursor at (4, 2) stores (4, 3.5).
      gatePosition = new Vector2(curPos.x, curPos.y + 1.5f);
    } else {
      anchorPosition = new Vector2(curPos.x, curPos.y + 1.5f);
      create();
      // Clearing both fields after create returns the mode to its first click.
      gatePosition = null;
      anchorPosition = null;
    }
    return null;
  }

  @Override
  public Screen handleRightClick(Camera c) {
    gatePosition = null;
    anchorPosition = null;
    return null;
  }

  @Override
  protected void create() {
    SL.get(EntityAssembler.class).assemble(new ManualGate.ManualGateData(gatePosition, 0, anchorPosition));
  }

}
