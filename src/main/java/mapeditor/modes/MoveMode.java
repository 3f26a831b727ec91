/*
 * Moves a rectangular block of map tiles one tile at a time. Left clicks set the corners of a
 * selection box until the box is finished. Arrow key releases then shift the map contents inside
 * the box and move the box along. When "move everything" is on, entities move with it. A right
 * click clears the box so a new one can be drawn.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;

import map.Map;

import mapeditor.BoxMaker;

import servicelocator.SL;

import utils.InputUtils;
import utils.Screen;

public class MoveMode extends MapeditorMode {
  private BoxMaker bm = new BoxMaker();
  private final Vector2 curPos = new Vector2();
  private boolean moveEverything = true;

  private final Map map;

  public MoveMode(final Map map) {
    this.map = map;
    addCommand(Keys.NUM_1, new Command() {
      @Override
      public void action() {
        // Key 1 switches between moving entities along with the tiles and moving tiles only.
        moveEverything = !moveEverything;
      }
    });
  }

  @Override
  public void update(float dTime, Camera c) {
    curPos.set(
        c.getMouseLocationInWorldCoordsX(Camera.ConstraintSettings.ToGrid),
        c.getMouseLocationInWorldCoordsY(Camera.ConstraintSettings.ToGrid)
    );
  }

  @Override
  public void drawWorldSpace(SpriteBatch sb, Camera camera) {
    super.drawScreenSpace(sb, camera);
    bm.draw(sb, camera, curPos);
  }

  @Override public Screen handleClick(Camera c) {
    // Once the box is finished, clicks are ignored until a right click clears it.
    if (!bm.isFinished()) {
      bm.set(curPos);
    }
    return null;
  }

  @Override
  public void handleKeys(Camera camera) {
    super.handleKeys(camera);
    if (!bm.isFinished()) {
      return;
    }
    // Only one arrow is handled per call, with the else-if chain giving Right, Left, Up, Down
    // priority. Each bound check keeps the box inside the map. Right works only while the
    // top-right x is below the map width.
    if (InputUtils.isKeyReleased(Keys.RIGHT) && bm.getTopRight().x < map.getWidth()) {
      map.moveRight_((int) bm.getBottomLeft().x, (int) bm.getBottomLeft().y, (int) bm.getSize().x, (int) bm.getSize().y);
      // The box moves after the map shift, so the entity move gets the box's new bottom-left. The
      // sizes are cut to ints. A box of width 3.0 at x 2 shifts columns 2 to 4.
      bm.move(1, 0);
      if (moveEverything) {
        SL.get(EntityManager.class).move_(
            1, 0, (int) bm.getBottomLeft().x, (int) bm.getBottomLeft().y, (int) bm.getSize().x, (int) bm.getSize().y
        );
      }
    } else if (InputUtils.isKeyReleased(Keys.LEFT) && bm.getBottomLeft().x > 0) {
      map.moveLeft_((int) bm.getBottomLeft().x, (int) bm.getBottomLeft().y, (int) bm.getSize().x, (int) bm.getSize().y);
      bm.move(-1, 0);
      if (moveEverything) {
        SL.get(EntityManager.class).move_(
            -1, 0, (int) bm.getBottomLeft().x, (int) bm.getBottomLeft().y, (int) bm.getSize().x, (int) bm.getSize().y
        );
      }
    } else if (InputUtils.isKeyReleased(Keys.UP) && bm.getTopRight().y < map.getHeight()) {
      map.moveUp_((int) bm.getBottomLeft().x, (int) bm.getBottomLeft().y, (int) bm.getSize().x, (int) bm.getSize().y);
      bm.move(0, 1);
      if (moveEverything) {
        SL.get(EntityManager.class).move_(
            0, 1, (int) bm.getBottomLeft().x, (int) bm.getBottomLeft().y, (int) bm.getSize().x, (int) bm.getSize().y
        );
      }
    } else if (InputUtils.isKeyReleased(Keys.DOWN) && bm.getBottomLeft().y > 0) {
      map.moveDown_((int) bm.getBottomLeft().x, (int) bm.getBottomLeft().y, (int) bm.getSize().x, (int) bm.getSize().y);
      bm.move(0, -1);
      if (moveEverything) {
        SL.get(EntityManager.class).move_(
            0, -1, (int) bm.getBottomLeft().x, (int) bm.getBottomLeft().y, (int) bm.getSize().x, (int) bm.getSize().y
        );
      }
    }
  }
  @Override public Screen handleRightClick(Camera c) { bm.clear(); return null; }

  @Override
  public void drawScreenSpace(SpriteBatch sb, Camera camera) {
    super.drawScreenSpace(sb, camera);
    text(sb, "Move everything", moveEverything);
  }

  /**
   * True while a finished selection box exists.
   */
  public boolean isActive() { return bm.isFinished(); }
}
