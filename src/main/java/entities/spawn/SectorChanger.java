/*
 * Acts as a two-way link to the adjacent sector. As a leaver it sends the hero one sector in its
 * direction, running out and only from the ground. As a spawnpoint it brings the hero in running,
 * offset from the marker, and facing left only when its direction is Right.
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
import utils.Direction4;
import utils.FC;

public class SectorChanger extends Entity<SectorChanger.SectorChangerData> implements ISectorLeaver, ISpawnpoint {
  private final Vector2 spawnPosition = new Vector2();

  @Override public SpawnInfo getSpawnInfo() {
    return new SpawnInfo(spawnPosition, Hero.AppearType.RunIn, d.facingRight, d.sid) {
      @Override public void onSpawn() {
      }
    };
  }

  @Override public Direction4 getLeaveDirection() {
    return d.direction;
  }

  @Override
  protected Body createBody(Vector2 position) {
    return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
  }

  private final int bx, by;

  public SectorChanger(SectorChangerData d, int bx, int by) {
    super(d, null);

    this.bx = bx;
    this.by = by;

    // Spawn offset by direction: Right at (10, 4) gives (12.5, 4) and Left gives (7.5, 4); Up
    // moves the point 1.5 down and Down moves it 1.5 up.
    float ox = 0, oy = 0;
    if (d.direction == Direction4.Right) {
      ox = 2.5f;
    } else if (d.direction == Direction4.Left) {
      ox = -2.5f;
    }
    if (d.direction == Direction4.Up) {
      oy = -1.5f;
    } else if (d.direction == Direction4.Down) {
      oy = 1.5f;
    }

    spawnPosition.set(d.position.x + ox, d.position.y + oy);

    Box2DUtils.createPolygonFixture(body, 1, 1, new Vector2(), 0, 0, FC.Enemy, new FC[] {FC.Hero}, true, this);
  }

  @Override
  public boolean isDead() {
    return false;
  }

  @Override
  public int getSectorDX() {
    // Always a single-sector step: Right gives 1, Left gives -1, and Up or Down gives 0.
    return d.direction == Direction4.Right ? 1 : (d.direction == Direction4.Left ? -1 : 0);
  }

  @Override
  public int getSectorDY() {
    // Up is +1 to match the interface's positive-when-above rule; Down is -1.
    return d.direction == Direction4.Up ? 1 : (d.direction == Direction4.Down ? -1 : 0);
  }

  public static class SectorChangerData extends EntityData {
    @Attribute
    public final Direction4 direction;
    private final boolean facingRight;

    public SectorChangerData(
          @Element(name = "position") Vector2 position,
          @Attribute(name = "sid") long sid,
          @Attribute(name = "direction") Direction4 direction) {
      super(position, sid);
      // Facing is derived, not read from the level: only a Right changer spawns the hero facing
      // left.
      facingRight = direction != Direction4.Right;
      this.direction = direction;
    }
  }

  @Override
  public Vector2 getLeavePosition() {
    return getPosition();
  }

  @Override
  public LeaveType getLeaveType() {
    return LeaveType.RunOut;
  }

  @Override
  public boolean requiresHeroOnGround() {
    return true;
  }
}
