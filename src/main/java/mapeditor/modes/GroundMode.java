/*
 * Edits the map's solid tiles with a polygon the user draws. Left and right clicks add and remove
 * points on the PolygonMaker. Space fills the polygon and Delete carves it. PolygonMaker reports,
 * for each tile, which of its four corners lie inside the polygon. act turns that report into a
 * new solid value. Afterwards the map rebuilds its bodies and its drawn form.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import map.Map;

import mapeditor.PolygonMaker;

import utils.Screen;

public class GroundMode extends MapeditorMode {
  private final PolygonMaker pm = new PolygonMaker(true);
  private final Map map;

  public GroundMode(final Map map) {
    this.map = map;
    // Space fills the area covered by the current polygon.
    addCommand(Keys.SPACE, new Command() {
      @Override
      public void action() {
        act(true);
      }
    });
    // Delete clears the area covered by the current polygon.
    addCommand(Keys.DEL, new Command() {
      @Override
      public void action() {
        act(false);
      }
    });
  }

  // Tile solid values: 0 empty, 1 full, 2..5 the four diagonal halves
  private void act(final boolean fill) {
    pm.act(map, new PolygonMaker.IPerTileCallback() {
      @Override
      public void act(boolean bottomLeft, boolean bottomRight, boolean topRight, boolean topLeft, int x, int y) {
        int solid = 0;
        final int oldSolid = map.tiles[x][y].solid;

        // A tile with every corner inside, or one that is already full, becomes full. Otherwise
        // the missing corner picks the half. Example: bottomLeft, bottomRight and topLeft inside
        // with topRight outside gives 2.
        if (fill) {
          if ((bottomLeft && bottomRight && topRight && topLeft) || oldSolid == 1) {
            solid = 1;
          } else if (!topRight && bottomLeft) { solid = 2;
          } else if (!bottomRight && topLeft) { solid = 3;
          } else if (!bottomLeft && topRight) { solid = 4;
          } else if (!topLeft && bottomRight) { solid = 5;
          }

          // Two halves that complement each other (2 and 4, 3 and 5) make a full tile. An old 2
          // filled with a new 4 becomes 1.
          if ((oldSolid == 2 && solid == 4)
              || (oldSolid == 3 && solid == 5)
              || (oldSolid == 4 && solid == 2)
              || (oldSolid == 5 && solid == 3)) {
            solid = 1;
          }
        } else {
          // Deleting maps each corner pattern to the opposite half from filling. The pattern that
          // gives 2 when filling gives 4 here. A tile with every corner inside, or one that is
          // already empty, ends up empty.
          if ((bottomLeft && bottomRight && topRight && topLeft) || oldSolid == 0) {
            solid = 0;
          } else if (!topRight && bottomLeft) { solid = 4;
          } else if (!bottomRight && topLeft) { solid = 5;
          } else if (!bottomLeft && topRight) { solid = 2;
          } else if (!topLeft && bottomRight) { solid = 3;
          }

          // A cut that matches the complement of the existing half empties the tile. An old 2 cut
          // with 4 becomes 0.
          if ((oldSolid == 2 && solid == 4)
              || (oldSolid == 3 && solid == 5)
              || (oldSolid == 4 && solid == 2)
              || (oldSolid == 5 && solid == 3)) {
            solid = 0;
          }
        }
        map.tiles[x][y].solid = solid;
      }
    });
    // Rebuilding both the bodies and the drawn form keeps physics and drawing in step with the
    // changed solid values.
    map.recreateBodies_();
    map.recreateRepresentation_();
  }

  @Override public void update(float dTime, Camera c) { pm.update(c); }
  @Override public Screen handleClick(Camera c) { pm.add(); return null; }
  @Override public Screen handleRightClick(Camera camera) { pm.remove(); return null; }
  @Override public void drawScreenSpace(SpriteBatch sb, Camera camera) { super.drawScreenSpace(sb, camera); }
  @Override
  public void drawWorldSpace(SpriteBatch sb, Camera camera) {
    pm.draw(sb, camera);
  }
}
