package mapeditor.modes;

import com.badlogic.gdx.math.Vector2;

import entities.enemies.Wasp;
import entities.factories.EntityAssembler;

import mapeditor.ChainMaker;

import servicelocator.SL;

/**
 * The wasp starts at the first checkpoint and flies back and forth along them.
 */
public class WaspMode extends ChainPlacingMode {
    public WaspMode() {
        // AllWay movement is used for this chain.
        super(ChainMaker.Movement.AllWay);
    }

    @Override
    protected void create(Vector2[] points) {
        // The first checkpoint is copied, so the wasp's position is not the same object as
        // points[0].
        SL.get(EntityAssembler.class).assemble(new Wasp.WaspData(new Vector2(points[0]), 0L, points));
    }
}
