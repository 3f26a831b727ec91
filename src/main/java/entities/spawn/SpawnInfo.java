package entities.spawn;

import com.badlogic.gdx.math.Vector2;

import entities.hero.Hero;

/**
 * Bundles where and how the hero appears, plus an onSpawn callback; position is stored by
 * reference, and spawnpointSID is null for spawns not tied to a spawnpoint.
 */
public abstract class SpawnInfo {
  public final Vector2 position;
  public final Hero.AppearType appearType;
  public final boolean facingRight;
  public final Long spawnpointSID;

  public SpawnInfo(Vector2 position, Hero.AppearType appearType, boolean facingRight, Long spawnpointSID) {
    this.position = position;
    this.appearType = appearType;
    this.facingRight = facingRight;
    this.spawnpointSID = spawnpointSID;
  }

  public abstract void onSpawn();
}
