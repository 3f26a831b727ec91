/*
 * Builds a visual connector from the finished chain. A copy of the first point becomes its
 * position, the full point array is passed along, and the type is always Green.
 */
package mapeditor.modes;

import com.badlogic.gdx.math.Vector2;

import entities.deco.VisualConnector;
import entities.factories.EntityAssembler;

import mapeditor.ChainMaker;

import servicelocator.SL;

public class VisualConnectorMode extends ChainPlacingMode {
    public VisualConnectorMode() {
        super(ChainMaker.Movement.FourWay);
    }

    @Override
    protected void create(Vector2[] points) {
        SL.get(EntityAssembler.class).assemble(new VisualConnector.VisualConnectorData(new Vector2(points[0]), 0L, VisualConnector.VisualConnectorData.Type.Green, points));
    }
}
