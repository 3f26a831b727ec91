/*
 * Creates a short-lived static platform entity from a line of points. Solid triangular plateau
 * fixtures are added at line indices 0, 9 and 18, and a point half a unit below each is recorded.
 * A ten-second `Timer` decides `isDead`. A non-silent destroy spawns a vanish particle at every
 * line point.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import java.util.ArrayList;
import java.util.List;

import particles.ParticleManager;

import physics.userdata.GroundUserData;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;
import utils.Pair;
import utils.TextureLoader;
import utils.Timer;

public class StoneWorm extends Entity<StoneWorm.StoneWormData> {
  /**
   * Ten-second lifetime, ticked in `update`.
   */
  private final Timer ttl = new Timer(10f);

  public static class StoneWormData extends EntityData {
    private final float dir;
    private final List<Pair<Vector2, Float>> line;
    public StoneWormData(Vector2 position, List<Pair<Vector2, Float>> line, float dir) {
      // Every StoneWorm is built with sid 3.
      super(position, 3);
      this.line = line;
      this.dir = dir;
    }
  }

  /**
   * One entry per plateau, indices 0 to 2.
   */
  private final Vector2[] plPositions = new Vector2[3];

  public StoneWorm(StoneWormData data) {
    super(data, null);
    setRepresentation(new StoneWormRepresentation());
    
    // The line must hold at least 19 points, or `get(18)` throws `IndexOutOfBoundsException`.
    createPlateau(new Vector2(data.line.get(0).first), 0);
    createPlateau(new Vector2(data.line.get(9).first), 1);
    createPlateau(new Vector2(data.line.get(18).first), 2);
  }
  
  private void createPlateau(Vector2 pos, int index) {
    // Vertices are made relative to the body origin: with pos (5, 3) and body at (4, 3) they are
    // (0, 0), (2, 0) and (1, -1), a 2-wide top edge with its apex one unit below.
    Vector2[] v = new Vector2[] {
      new Vector2(pos.x - 1 - d.position.x, pos.y - d.position.y),
      new Vector2(pos.x + 1 - d.position.x, pos.y - d.position.y),
      new Vector2(pos.x - d.position.x, pos.y - 1 - d.position.y),
    };
    // The fixture is solid against heroes and carries an anonymous `GroundUserData` as user data.
    Box2DUtils.createPolygonFixture(body, v, 0, 0, FC.Solid, new FC[] {
        FC.Hero}, false, new GroundUserData() {});

    ArrayList<Vector2> chain = new ArrayList<Vector2>();
    chain.add(new Vector2(pos.x - 1, pos.y));
    chain.add(new Vector2(pos.x + 1, pos.y));
    // The recorded point is half a unit below the plateau top.
    plPositions[index] = new Vector2(pos.x, pos.y - 0.5f);
  }
  

  public void update(float dTime) {
    super.update(dTime);
    ttl.update(dTime);
  }

  protected Body createBody(Vector2 position) {
    return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
  }

  public void destroy(boolean silent) {
    super.destroy(silent);
    // A silent destroy skips the vanish particles.
    if (!silent) {
      for (Pair<Vector2, Float> p : d.line) {
        SL.get(ParticleManager.class).add("stoneWormVanish1", p.first.x, p.first.y);
      }
    }
  }

  public boolean isDead() {
    return ttl.isFinished();
  }

  private class StoneWormRepresentation extends Representation {
    private final TextureRegion wormPlateau = new TextureRegion(TextureLoader.loadPacked("entities", "wormPlateau"));

    public StoneWormRepresentation() {
      // A 30 by 30 visual area that follows the entity position.
      visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
        @Override
        public float getY() {
          return d.position.y;
        }
        @Override
        public float getX() {
          return d.position.x;
        }
      }, 30, 30);
    }

    public void drawFront(MySpriteBatch sb, Camera c) {
      super.drawFront(sb, c);
      for (int i = 0; i < 3; i++) {
        
      }
    }

    public void update(float dTime) {
      super.update(dTime);
    }
  }
}
