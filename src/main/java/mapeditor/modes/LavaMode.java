/*
 * Inherits everything from WaterMode except create. Here create assembles lava data from the
 * vertices and surfaces it receives, plus a new zero vector.
 */
package mapeditor.modes;

import com.badlogic.gdx.math.Vector2;

import entities.factories.EntityAssembler;
import entities.fluids.Fluid;
import entities.fluids.Lava;

import java.util.List;

import servicelocator.SL;

/**
 * Works like WaterMode but fills the polygon with lava.
 */
public class LavaMode extends WaterMode {
    @Override
    protected void create(Vector2[] vertices, List<Fluid.Surface> surfaces) {
        SL.get(EntityAssembler.class).assemble(new Lava.LavaData(vertices, 0L, surfaces, new Vector2()));
    }
}
