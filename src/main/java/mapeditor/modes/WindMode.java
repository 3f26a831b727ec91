/*
 * Places a wind path from a chain of control points and keeps a parallel list with one thickness
 * per vertex. Clicks and right clicks go through the chain first, then grow or shrink the list to
 * match its vertex count. create hands both to WindData and empties the list. Escape clears the
 * chain and the list together so they stay aligned.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.factories.EntityAssembler;
import entities.wind.Wind;

import java.util.ArrayList;
import java.util.List;

import mapeditor.ChainMaker;

import servicelocator.SL;

import utils.Screen;

/**
 * Each control point keeps the thickness chosen with keys 1 and 2 when it was added.
 */
public class WindMode extends ChainPlacingMode {
    /**
     * Entry i holds the thickness for chain vertex i, and the click handlers keep its size equal
     * to the vertex count.
     */
    private final List<Float> thickness = new ArrayList<>();
    private float curThickness = 3;

    public WindMode() {
        super(ChainMaker.Movement.AllWay);
        // Replaces the base command, so both lists are cleared.
        addCommand(Keys.ESCAPE, new Command() {
            @Override
            public void action() {
                cm.clear();
                thickness.clear();
            }
        });
        addCommand(Keys.NUM_1, new Command() {
            @Override
            public void action() {
                // Floored at 0.5, while key 2 raises it with no limit; a change affects only
                // points added afterwards.
                curThickness = Math.max(0.5f, curThickness - 0.5f);
            }
        });
        addCommand(Keys.NUM_2, new Command() {
            @Override
            public void action() {
                curThickness += 0.5f;
            }
        });
    }

    @Override
    public Screen handleClick(Camera c) {
        super.handleClick(c);
        // The chain skips a repeated point, so a thickness is added only when it grew.
        if (cm.getVertices().length > thickness.size())
            thickness.add(curThickness);
        return null;
    }

    @Override
    public Screen handleRightClick(Camera c) {
        super.handleRightClick(c);
        // After a removal the list can be one longer than the chain, so its last entry is dropped;
        // for example, three vertices with [3, 3, 4] become two with [3, 3].
        if (thickness.size() > cm.getVertices().length)
            thickness.remove(thickness.size() - 1);
        return null;
    }

    @Override
    protected void create(Vector2[] points) {
        SL.get(EntityAssembler.class).assemble(new Wind.WindData(new Vector2(points[0]), points, thickness.toArray(new Float[0]), 0L));
        thickness.clear();
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Thickness", curThickness);
    }
}
