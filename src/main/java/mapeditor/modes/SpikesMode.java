package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.enemies.Spikes;
import entities.factories.EntityAssembler;

import mapeditor.LineMaker;

import servicelocator.SL;

import utils.Screen;

/**
 * Two clicks give a row of spikes pointing to the left of the start-to-end direction: left to
 * right for floor spikes, right to left for ceiling spikes. Vertical rows are not possible.
 */
public class SpikesMode extends MapeditorMode {
    /**
     * Keeps the start and end points between clicks.
     */
    private final LineMaker lm = new LineMaker(true);

    @Override
    public Screen handleClick(Camera c) {
        lm.add();
        // The end is set only after a second click.
        if (lm.getEnd() != null) {
            // A row with equal start and end x is dropped. The maker is cleared either way, so the
            // next click starts a new row.
            if (lm.getStart().x != lm.getEnd().x)
                SL.get(EntityAssembler.class).assemble(new Spikes.SpikesData(new Vector2(lm.getStart()), new Vector2(lm.getEnd()), 0L, new Vector2()));
            lm.clear();
        }
        return null;
    }

    @Override public void update(float dTime, Camera c) { lm.update(c); }
    /**
     * Right click takes back the last point.
     */
    @Override public Screen handleRightClick(Camera c) { lm.remove(); return null; }
    @Override public void drawWorldSpace(SpriteBatch sb, Camera camera) { lm.draw(sb, camera); }
}
