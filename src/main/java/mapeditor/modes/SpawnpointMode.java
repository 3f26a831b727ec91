package mapeditor.modes;

import camera.Camera;

import entities.Entity;
import entities.EntityManager;
import entities.factories.EntityAssembler;
import entities.spawn.DefaultSpawnpoint;

import servicelocator.SL;

/**
 * Moves the sector's single default spawnpoint: the old one is removed before the new one is
 * placed.
 */
public class SpawnpointMode extends DefaultPlacingMode {
    public SpawnpointMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
    }

    @Override
    protected void create() {
        // destroy_ is deferred, so the list is not changed while iterating.
        for (Entity<?> e : SL.get(EntityManager.class).getAll_())
            if (e instanceof DefaultSpawnpoint)
                SL.get(EntityManager.class).destroy_(e);
        // The new spawnpoint is assembled after the loop, so it is not among those destroyed. With
        // no old spawnpoint it is simply added.
        SL.get(EntityAssembler.class).assemble(new DefaultSpawnpoint.DefaultSpawnpointData(curPos, 0L));
    }
}
