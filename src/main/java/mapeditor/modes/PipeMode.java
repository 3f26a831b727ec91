/*
 * Collects right-angled points with the chain maker's FourWay movement. On Space, it assembles a
 * pipe that starts at a copy of the first point and carries all the points and the active flag.
 * Key 1 toggles that flag, which persists between pipes and is shown in the overlay.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.Pipe;
import entities.factories.EntityAssembler;

import mapeditor.ChainMaker;

import servicelocator.SL;

/**
 * Pipes run at right angles and are entered at the first point; key 1 toggles whether it starts
 * active.
 */
public class PipeMode extends ChainPlacingMode {
    private boolean active = true;

    public PipeMode() {
        super(ChainMaker.Movement.FourWay);
        addCommand(Keys.NUM_1, new Command() {
            @Override
            public void action() {
                active = !active;
            }
        });
    }

    @Override
    protected void create(Vector2[] points) {
        SL.get(EntityAssembler.class).assemble(new Pipe.PipeData(new Vector2(points[0]), 0L, points, active));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Active", active);
    }
}
