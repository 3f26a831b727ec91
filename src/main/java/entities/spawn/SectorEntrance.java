/*
 * Marks a one-way arrival point in a sector: the hero appears instantly at exactly the marker's
 * position, with the facing given in the level data, and no action runs on spawn. Unlike
 * SectorChanger, it does not lead out of the sector.
 */
package entities.spawn;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;
import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import utils.Box2DUtils;
import utils.FC;

public class SectorEntrance extends Entity<SectorEntrance.SectorEntranceData> implements ISpawnpoint {
  private final Vector2 spawnPosition = new Vector2();

  @Override public SpawnInfo getSpawnInfo() {
    return new SpawnInfo(spawnPosition, Hero.AppearType.Instantly, d.facingRight, d.sid) {
      @Override public void onSpawn() {
      }
    };
  }

  @Override
  protected Body createBody(Vector2 position) {
    return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
  }

  public SectorEntrance(SectorEntranceData d) {
    super(d, null);
    // Copied into a field so the SpawnInfo built from it holds this entity's own vector.
    spawnPosition.set(d.position);

    Box2DUtils.createPolygonFixture(body, 1, 1, new Vector2(), 0, 0, FC.Hero, new FC[] {}, true, this);
  }

  @Override
  public boolean isDead() {
    return false;
  }

  public static class SectorEntranceData extends EntityData {
    /**
     * Required attribute with no default, unlike the optional ones in CheckpointData.
     */
    @Attribute
    private final boolean facingRight;

    public SectorEntranceData(
          @Element(name = "position") Vector2 position,
          @Attribute(name = "sid") long sid,
          @Attribute(name = "facingRight") boolean facingRight) {
      super(position, sid);
      this.facingRight = facingRight;
    }
  }
}
