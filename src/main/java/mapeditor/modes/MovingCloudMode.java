/*
 * Places a line of moving clouds from two left clicks. The first click stores the start, and the
 * second assembles the line from that start to the cursor. Keys 1 and 2 raise and lower the speed
 * by 0.1. Keys 3 and 4 raise and lower the spacing by 1. Both axes snap to the half grid.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.MovingCloudLine;
import entities.factories.EntityAssembler;

import servicelocator.SL;

import utils.Screen;

public class MovingCloudMode extends DefaultPlacingMode {
  /**
   * Start of the pending line. Null means the next click starts a new line.
   */
  private Vector2 position;
  private float speed = 4;
  private int spacing = 3;

  public MovingCloudMode() {
    super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);

    addCommand(Keys.NUM_1, new Command() {
      @Override
      public void action() {
        MovingCloudMode.this.speed += 0.1f;
      }
    });
    addCommand(Keys.NUM_2, new Command() {
      @Override
      public void action() {
        MovingCloudMode.this.speed -= 0.1f;
      }
    });
    addCommand(Keys.NUM_3, new Command() {
      @Override
      public void action() {
        MovingCloudMode.this.spacing += 1;
      }
    });
    addCommand(Keys.NUM_4, new Command() {
      @Override
      public void action() {
        MovingCloudMode.this.spacing -= 1;
        // Spacing never drops below 1.
        MovingCloudMode.this.spacing = Math.max(1, MovingCloudMode.this.spacing);
      }
    });
  }

  @Override
  public Screen handleClick(Camera c) {
    if (position == null) {
      position = new Vector2(curPos);
    } else {
      // The end point is copied from curPos because the cursor vector is overwritten every update.
      create();
      position = null;
    }
    return null;
  }
  
  @Override
  public Screen handleRightClick(Camera c) {
    position = null;
    return null;
  }

  @Override
  protected void create() {
    SL.get(EntityAssembler.class).assemble(new MovingCloudLine.MovingCloudLineData(position, new Vector2(curPos), 0, speed, spacing));
  }

  @Override
  public void drawScreenSpace(SpriteBatch sb, Camera camera) {
    super.drawScreenSpace(sb, camera);
    text(sb, "Speed", speed);
    text(sb, "Spacing", spacing);
  }
}
