package entities.spawn;

import com.badlogic.gdx.math.Vector2;

import utils.Direction4;

public interface ISectorLeaver {
  enum LeaveType {
    Instantly, RunOut
  }

  /** Positive when to the right */
  int getSectorDX();

  /** Positive when above */
  int getSectorDY();

  /**
   * Direction the hero moves out of the sector.
   */
  Direction4 getLeaveDirection();

  Vector2 getLeavePosition();

  LeaveType getLeaveType();

  public boolean requiresHeroOnGround();
}
