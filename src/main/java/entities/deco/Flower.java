/*
 * A decorative flower that sways in place: its representation loads texture flowerN for variant
 * index N-1, advances a phase value on each update, and draw turns that phase into a small
 * rotation.
 */
package entities.deco;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import entities.Entity;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import utils.DrawUtils;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class Flower extends Deco<Flower.FlowerData> {

    public static class FlowerData extends Entity.EntityData {
        @Attribute
        public final int index;

        public FlowerData(@Element(name = "position") final Vector2 position,
                             @Attribute(name = "index") final int index,
                             @Attribute(name = "sid") final long sid) {
            super(position, sid);
            this.index = index;
        }
    }

    public Flower(final FlowerData d) {
        super(d);
        setRepresentation(new FlowerRepresentation());
    }

    private class FlowerRepresentation extends Representation {
        private float acc = 0f;
        private final TextureRegion tr;

        public FlowerRepresentation() {
            visualArea = new StaticVisualArea(d.position, 2f, 2f);
            tr = TextureLoader.loadPacked("entities", "flower" + (d.index + 1));

            // Starting the phase from x/12 puts flowers at different x out of step; a flower at x
            // = 24 starts at phase 2.
            acc = d.position.x / 12f;
        }

        @Override
        public void draw(final MySpriteBatch sb, final Camera c) {
            super.draw(sb, c);

            // The product of the two cosines times 0.07 lies in [-0.07, 0.07], so adding 0.07
            // keeps the tilt between 0 and 0.14 radians; at phase 0 it is 0.14.
            final float rot = (float) Math.cos(acc * 3f) * 0.07f * (float) Math.cos(acc * 1.5f) + 0.07f;
            DrawUtils.draw(sb, tr, getPP(d.position.x, -tr.getRegionWidth()/2), getPP(d.position.y, tr.getRegionHeight()/2), tr.getRegionWidth()/2, 0f, rot);
        }

        @Override
        public void drawFront(final MySpriteBatch sb, final Camera c) {
            super.drawFront(sb, c);

        }

        @Override
        public void update(final float dTime) {
            super.update(dTime);

            // The phase grows by elapsed seconds, so the faster cosine term, cos(3 * acc), repeats
            // every 2π/3, about 2.1 seconds.
            acc += dTime;
        }
    }
}
