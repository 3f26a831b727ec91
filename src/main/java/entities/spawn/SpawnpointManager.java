/*
 * Registers spawnpoints by SID and turns a request for the default, the beamer, a SID, a free
 * position or the nearest point into a SpawnInfo, recording the chosen SID as the last one. isLast
 * lets each checkpoint ask whether it is current.
 */
package entities.spawn;

import com.badlogic.gdx.math.Vector2;

import entities.Beamer;
import entities.hero.Hero;

import java.util.HashMap;
import java.util.Map;

public class SpawnpointManager {
  /**
   * A second spawnpoint with the same SID replaces the first.
   */
  private Map<Long, ISpawnpoint> map = new HashMap<Long, ISpawnpoint>();
  private DefaultSpawnpoint def = null;
  /**
   * -1 means no spawnpoint has been used yet.
   */
  private long lastID = -1;
  private final Vector2 lastPosition = new Vector2();

  private Beamer beamer = null;

  public void addSpawnpoint(ISpawnpoint sp) {
    map.put(sp.getSID(), sp);
    // The last registered DefaultSpawnpoint, and likewise the last Beamer, is the one kept.
    if (sp instanceof DefaultSpawnpoint) {
      def = (DefaultSpawnpoint) sp;
    }
    if (sp instanceof Beamer) {
      beamer = (Beamer) sp;
    }
  }

  public SpawnInfo spawnAtDefault() {
    // assumes that spawn point system has been setup AND that there is a default spawnpoint
    SpawnInfo spi = def.getSpawnInfo();
    lastID = def.getSID();
    return spi;
  }

  public long getLastID() {
    return lastID;
  }

  public SpawnInfo spawnAt(long ID) {
    // The ID must be registered in the map.
    lastID = ID;
    ISpawnpoint last = map.get(lastID);
    return last.getSpawnInfo();
  }

  public SpawnInfo spawnAt(Vector2 pos) {
    // Records the position but leaves lastID untouched; the returned info uses the caller's
    // vector, not lastPosition.
    lastPosition.set(pos);
    return new SpawnInfo(pos, Hero.AppearType.Instantly, true, null) {
      @Override public void onSpawn() {
      }
    };
  }

  public SpawnInfo spawnAtNearest(Vector2 toPos) {
    ISpawnpoint best = null;
    float bestDist = Float.MAX_VALUE;
    for (ISpawnpoint sp: map.values()) {
      SpawnInfo spi = sp.getSpawnInfo();
      float dist = spi.position.dst(toPos);
      // The strict comparison keeps the first of equal distances in map order; an empty map
      // returns null and leaves lastID unchanged.
      if (best == null || dist < bestDist) {
        best = sp;
        bestDist = dist;
      }
    }
    if (best == null)
      return null;
    SpawnInfo info = best.getSpawnInfo();
    lastID = best.getSID();
    return info;
  }

  public boolean hasLastSpawnpoint() {
    return lastID != -1;
  }

  public Vector2 getLastSpawnPosition() {
    return lastPosition;
  }

  public void setLast(ISpawnpoint sp) {
    lastID = sp.getSID();
  }

  public boolean isLast(ISpawnpoint sp) {
    return lastID == sp.getSID();
  }

  public SpawnInfo spawnAtBeamer() {
    // assumes that spawn point system has been setup AND that there is a beamer spawnpoint
    return beamer.getSpawnInfo();
  }
}
