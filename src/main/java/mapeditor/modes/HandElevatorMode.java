/*
 * Collects three points for a hand elevator and assembles it when Space is pressed. Left clicks
 * store the snapped cursor in order. After the first point, update locks the cursor to a
 * horizontal or vertical line from the previous point. Right click steps back one point, and
 * Escape discards all of them. Keys 1 and 2 change the width that goes into the elevator data.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

import entities.HandElevator;
import entities.factories.EntityAssembler;

import servicelocator.SL;

import utils.Direction4;
import utils.Direction4Utils;
import utils.Screen;

public class HandElevatorMode extends MapeditorMode {
  protected final Vector2 curPos = new Vector2();
  /**
   * Only the first cur entries are current. Older entries past cur stay in place until a later
   * click overwrites them.
   */
  protected Vector2[] positions = new Vector2[3];
  protected int cur = 0;

  private final ShapeRenderer sr = new ShapeRenderer();
  private float sizeX = 2;

  public HandElevatorMode() {
    addCommand(Keys.SPACE, new Command() {
      @Override
      public void action() {
        // Space does nothing until all three points are set. It passes the third point as the
        // position and the first two as the other points.
        if (cur == 3) {
          SL.get(EntityAssembler.class).assemble(new HandElevator.HandElevatorData(positions[2], sizeX, positions[0], positions[1], 0));
          cur = 0;
        }
      }
    });
    addCommand(Keys.ESCAPE, new Command() {
      @Override
      public void action() {
        cur = 0;
      }
    });
    addCommand(Keys.NUM_2, new Command() {
      @Override
      public void action() {
        sizeX += 0.5f;
      }
    });
    addCommand(Keys.NUM_1, new Command() {
      @Override
      public void action() {
        sizeX -= 0.5f;
        // Keeps the width at 0.5 or more.
        sizeX = Math.max(sizeX, 0.5f);
      }
    });
  }

  @Override
  public void update(float dTime, Camera c) {
    float exactPosX = c.getMouseLocationInWorldCoordsX(Camera.ConstraintSettings.ToHalfGrid);
    float exactPosY = c.getMouseLocationInWorldCoordsY(Camera.ConstraintSettings.ToHalfGrid);
    if (cur == 0) {
      curPos.set(exactPosX, exactPosY);
    } else {
      // The offset from the previous point sets a length equal to the larger of |dx| and |dy|. The
      // offset's angle picks the direction. From (2, 2) with the mouse at (5, 3), the length is 3.
      // If the angle discretizes to Right, the cursor becomes (5, 2).
      float dx = exactPosX - positions[cur - 1].x;
      float dy = exactPosY - positions[cur - 1].y;
      float len = Math.max(Math.abs(dx), Math.abs(dy));
      float d = (float) Math.atan2(dy, dx);

      Direction4 dir = Direction4Utils.discretizeDirection(d);
      float x = positions[cur - 1].x;
      float y = positions[cur - 1].y;
      switch (dir) {
        case Up: y += len; break;
        case Right: x += len; break;
        case Down: y -= len; break;
        case Left: x -= len; break;
        default: break;
      }

      curPos.set(x, y);
    }
  }

  @Override
  public Screen handleClick(Camera c) {
    if (cur < 3) {
      positions[cur] = new Vector2(curPos);
      cur++;
    }
    return null;
  }

  @Override
  public Screen handleRightClick(Camera camera) {
    if (cur > 0) {
      cur--;
    }
    return null;
  }

  @Override
  public void drawWorldSpace(SpriteBatch sb, Camera camera) {
    // The SpriteBatch is ended so the ShapeRenderer can draw, then begun again so the caller gets
    // it back still active.
    sb.end();
    sr.setProjectionMatrix(camera.getCombinedMatrix());
    sr.begin(ShapeRenderer.ShapeType.Line);
    sr.setColor(1f, 0.0f, 0.0f, 1);
    Vector2 last = null;
    for (int i = 0; i < cur; i++) {
      Vector2 p = positions[i];
      if (last != null) {
        // Placed segments are drawn red, and the segment from the last point to the cursor is
        // drawn yellow.
        sr.line(last.x * 8, last.y * 8, p.x * 8, p.y * 8);
      }
      last = p;
    }
    if (last != null) {
      sr.setColor(1f, 1.0f, 0.0f, 1);
      sr.line(last.x * 8, last.y * 8, curPos.x * 8, curPos.y * 8);
    }
    sr.end();
    sb.begin();
  }

  @Override
  public void drawScreenSpace(SpriteBatch sb, Camera camera) {
    super.drawScreenSpace(sb, camera);
    text(sb, "sizeX", sizeX);
  }
}
