/*
 * A decorative girder entity: its data holds a variant index that picks texture girderN for index
 * N-1. Its representation loads that texture once and draws it at the entity position, with no
 * animation or update of its own.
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

public class Girder extends Deco<Girder.GirderData> {
    @Override
    public int getZ() {
        return 100;
    }

    public static class GirderData extends Entity.EntityData {
        @Attribute
        public final int index;

        public GirderData(@Element(name = "position") final Vector2 position,
                          @Attribute(name = "index") final int index,
                          @Attribute(name = "sid") final long sid) {
            super(position, sid);
            this.index = index;
        }
    }

    public Girder(final GirderData d) {
        super(d);
        setRepresentation(new GirderRepresentation());
    }

    private class GirderRepresentation extends Representation {

        private final TextureRegion tr;

        public GirderRepresentation() {
            // The visual area is a fixed 2 by 2 region at the data position.
            visualArea = new StaticVisualArea(d.position, 2f, 2f);
            tr = TextureLoader.loadPacked("entities", "girder" + (d.index + 1));
        }

        @Override
        public void draw(final MySpriteBatch sb, final Camera c) {
            super.draw(sb, c);

            // x is offset by minus half the region width and y by 0, unlike Flower, which offsets
            // y by half the region height.
            DrawUtils.draw(sb, tr, getPP(d.position.x, -tr.getRegionWidth()/2), getPP(d.position.y, 0f));
        }

        @Override
        public void drawFront(final MySpriteBatch sb, final Camera c) {
            super.drawFront(sb, c);

        }
    }
}
