package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.factories.EntityAssembler;
import entities.fluids.Fluid;
import entities.fluids.Water;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mapeditor.PolygonMaker;

import servicelocator.SL;

import utils.MathUtils;
import utils.Screen;

/**
 * Space turns a closed polygon into a body of water whose horizontal top edges are its surfaces.
 */
public class WaterMode extends MapeditorMode {
    private final PolygonMaker pm = new PolygonMaker(true);

    public WaterMode() {
        addCommand(Keys.SPACE, new Command() {
            @Override
            public void action() {
                act();
            }
        });
    }

    private void act() {
        Vector2[] v = pm.getVertices();
        // Only a closed polygon is used: the last point repeats the first, as in PolygonMaker.act.
        if (v.length <= 3 || !v[v.length - 1].epsilonEquals(v[0], 0.00001f))
            return;
        // Drops the closing point. For example, 5 points whose last equals the first give 4
        // vertices.
        Vector2[] vertices = Arrays.copyOf(v, v.length - 1);
        // Winding is made counter-clockwise so the surface rule below holds whichever way the
        // polygon was drawn.
        MathUtils.makePolygonCCW(vertices);

        // Counter-clockwise, an edge running towards -x has the fluid below it.
        List<Fluid.Surface> surfaces = new ArrayList<>();
        for (int i = 0; i < vertices.length; i++) {
            Vector2 a = vertices[i], b = vertices[(i + 1) % vertices.length];
            // Needs exactly equal y values, so a slightly slanted top edge gives no surface.
            if (a.y == b.y && b.x < a.x) {
                Fluid.Surface s = new Fluid.Surface();
                // The casts truncate toward zero. For example, the square (0,0), (4,0), (4,3),
                // (0,3) gives one surface with startX 0, endX 4 and y 3.
                s.startX = (int) b.x;
                s.endX = (int) a.x;
                s.y = (int) a.y;
                surfaces.add(s);
            }
        }
        create(vertices, surfaces);
        // Cleared only after the water is created, so the next polygon starts empty.
        pm.clear();
    }

    protected void create(Vector2[] vertices, List<Fluid.Surface> surfaces) {
        SL.get(EntityAssembler.class).assemble(new Water.WaterData(vertices, 0L, surfaces, new Vector2()));
    }

    @Override public void update(float dTime, Camera c) { pm.update(c); }
    @Override public Screen handleClick(Camera c) { pm.add(); return null; }
    @Override public Screen handleRightClick(Camera camera) { pm.remove(); return null; }
    @Override public void drawWorldSpace(SpriteBatch sb, Camera camera) { pm.draw(sb, camera); }
}
