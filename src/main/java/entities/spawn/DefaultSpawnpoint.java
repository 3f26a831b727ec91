/*
 * Marks the level's fallback spawn: the hero appears instantly at exactly this static point,
 * always facing right, and nothing runs on spawn. SpawnpointManager keeps the last registered one
 * as its default.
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

public class DefaultSpawnpoint extends Entity<DefaultSpawnpoint.DefaultSpawnpointData> implements ISpawnpoint {
  private final Vector2 spawnPosition = new Vector2();

  @Override public SpawnInfo getSpawnInfo() {
    // Facing is fixed to right because the data carries no facing attribute.
    return new SpawnInfo(spawnPosition, Hero.AppearType.Instantly, true, d.sid) {
      @Override public void onSpawn() {
      }
    };
  }

  @Override
  protected Body createBody(Vector2 position) {
    return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
  }

  public DefaultSpawnpoint(DefaultSpawnpointData d) {
    super(d, null);
    // Copied, so the SpawnInfo vector is this entity's own and not the data's position object.
    spawnPosition.set(d.position);

    Box2DUtils.createPolygonFixture(body, 1, 1, new Vector2(), 0, 0, FC.Hero, new FC[] {}, true, this);
  }

  @Override
  public boolean isDead() {
    return false;
  }

  public static class DefaultSpawnpointData extends EntityData {

    public DefaultSpawnpointData(
          @Element(name = "position") Vector2 position,
          @Attribute(name = "sid") long sid) {
      super(position, sid);
    }
  }
}
