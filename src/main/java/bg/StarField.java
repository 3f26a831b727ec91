/*
 * Builds a star and comet backdrop in two phases. The constructor only works out how many objects
 * to make from the field's area, and the first update call creates them, because their spawn
 * bounds need the screen size and camera zoom. After that, every update advances each star and
 * comet by the frame time, and draw renders them in list order, stars before comets.
 */
package bg;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import utils.MathUtils;

public class StarField {
    private final List<Star> stars = new ArrayList<Star>();
    private final List<Comet> comets = new ArrayList<Comet>();
    private final int w;
    private final int h;
    private int amount;
    private int amountComets;

    public StarField(int w, int h) {
        this.w = w;
        this.h = h;
        // Integer division: an 800 by 600 field gives 4800 stars and 480 comets, and a field with
        // an area under 100 gets no stars at all.
        amount = w * h / 100;
        amountComets = w * h / 1000;
    }

    public void update(float dTime, Camera c) {
        // The counter drops to zero, so this spawning runs only on the first update. Later zoom
        // changes never move the existing bounds.
        while(amount > 0) {
            int z = 5;
            // With z at 5, the term 1f / z - 1 is -0.8, so the bottom lies below zero. For a
            // screen height of 800 at zoom 1, it is 400 * -0.8 / 8 = -40.
            float bottomY = (Gdx.graphics.getHeight() / c.getZoomfactor()) / 2 * (1f / z - 1) / 8;
            float topY = h / c.getZoomfactor() + bottomY + (Gdx.graphics.getHeight() / 8) / c.getZoomfactor() / 2;
            float spawnY = MathUtils.randomFloat(bottomY, topY);
            float leftX = (Gdx.graphics.getWidth() / c.getZoomfactor()) / 2 * (1f / z - 1) / 8;
            float rightX = w / c.getZoomfactor() + leftX + (Gdx.graphics.getWidth() / 8) / c.getZoomfactor() / 2;
            // Widening by 10 units on each side lets stars spawn slightly past the computed edges.
            leftX -= 10;
            rightX += 10;
            float spawnX = MathUtils.randomFloat(leftX, rightX);
            int index = MathUtils.randomIndex(new Float[]{1f, .3f, 1f, .3f});
            // The third argument is the spawn height normalised to the range 0 to 1, bottom to
            // top.
            stars.add(new Star(
                    new Vector2(spawnX, spawnY),
                    z,
                    (spawnY - bottomY) / (topY - bottomY),
                    index
            ));
            --amount;
        }

        while(amountComets > 0) {
            int z = 5;
            float bottomY = (Gdx.graphics.getHeight() / c.getZoomfactor()) / 2 * (1f / z - 1) / 8;
            float topY = h / c.getZoomfactor() + bottomY + (Gdx.graphics.getHeight() / 8) / c.getZoomfactor() / 2;
            float spawnY = MathUtils.randomFloat(bottomY, topY);
            float leftX = (Gdx.graphics.getWidth() / c.getZoomfactor()) / 2 * (1f / z - 1) / 8;
            float rightX = w / c.getZoomfactor() + leftX + (Gdx.graphics.getWidth() / 8) / c.getZoomfactor() / 2;
            leftX -= 10;
            rightX += 10;
            float spawnX = MathUtils.randomFloat(leftX, rightX);
            comets.add(new Comet(
                    new Vector2(spawnX, spawnY),
                    z
            ));
            --amountComets;
        }

        int s = stars.size();
        for(int i = 0; i < s; ++i) {
            stars.get(i).update(dTime);
        }
        s = comets.size();
        for(int i = 0; i < s; ++i) {
            comets.get(i).update(dTime);
        }
    }

    public void draw(SpriteBatch sb, Camera c) {
        int s = stars.size();
        for(int i = 0; i < s; ++i) {
            stars.get(i).draw(sb, c);
        }

        // Comets are drawn after stars, so they appear on top of them.
        s = comets.size();
        for(int i = 0; i < s; ++i) {
            comets.get(i).draw(sb, c);
        }
    }
}
