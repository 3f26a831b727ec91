/*
 * Contract for anything SpawnpointManager can register by SID and spawn the hero at.
 */
package entities.spawn;

public interface ISpawnpoint {
  SpawnInfo getSpawnInfo();
  long getSID();
}
