/*
 * Marks an exit that moves the hero instantly, without needing ground contact, to a sector that
 * can lie more than one step away in its direction. It offers no spawn of its own, and its leave
 * position is the entity's own position.
 */
package entities.spawn;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import utils.Box2DUtils;
import utils.Direction4;
import utils.FC;

public class SectorLeaver extends Entity<SectorLeaver.SectorLeaverData> implements ISectorLeaver {
  @Override public Direction4 getLeaveDirection() {
    return d.direction;
  }

  @Override
  protected Body createBody(Vector2 position) {
    return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
  }

  public SectorLeaver(SectorLeaverData d) {
    super(d, null);

    Box2DUtils.createPolygonFixture(body, 1, 1, new Vector2(), 0, 0, FC.Enemy, new FC[] {FC.Hero}, true, this);
  }

  @Override
  public boolean isDead() {
    return false;
  }

  @Override
  public int getSectorDX() {
    // offset counts extra sectors to skip: Right with offset 2 gives 3, Left with offset 2 gives
    // -3, and Up or Down gives 0.
    return d.direction == Direction4.Right ? d.offset + 1 : (d.direction == Direction4.Left ? -1 - d.offset : 0);
  }

  @Override
  public int getSectorDY() {
    // Same rule vertically, so Up with no offset gives 1 and Down gives -1.
    return d.direction == Direction4.Up ? d.offset + 1 : (d.direction == Direction4.Down ? -1 - d.offset : 0);
  }

  public static class SectorLeaverData extends EntityData {
    @Attribute
    public final Direction4 direction;
    @Attribute(required = false)
    public final Integer offset;

    public SectorLeaverData(
          @Element(name = "position") Vector2 position,
          @Attribute(name = "sid") long sid,
          @Attribute(name = "direction") Direction4 direction,
          @Attribute(name = "offset", required = false) Integer offset) {
      super(position, sid);
      this.direction = direction;
      // A missing offset means 0, so the leaver then steps exactly one sector.
      this.offset = offset == null ? 0 : offset;
    }
  }

  @Override
  public Vector2 getLeavePosition() {
    return getPosition();
  }

  @Override
  public LeaveType getLeaveType() {
    return LeaveType.Instantly;
  }

  @Override
  public boolean requiresHeroOnGround() {
    return false;
  }
}
