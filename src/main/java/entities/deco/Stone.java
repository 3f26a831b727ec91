/*
 * A still decorative stone: StoneData stores the position, id and a zero-based variant index. The
 * representation loads texture stoneN for index N-1 once and draws it each frame, with no update
 * of its own.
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

public class Stone extends Deco<Stone.StoneData> {

    /**
     * The field and constructor parameters carry Simple XML annotations, so the position element
     * and the index and sid attributes are what gets written and read back for each stone.
     */
    public static class StoneData extends Entity.EntityData {
        @Attribute
        public final int index;

        public StoneData(@Element(name = "position") final Vector2 position,
                          @Attribute(name = "index") final int index,
                          @Attribute(name = "sid") final long sid) {
            super(position, sid);
            this.index = index;
        }
    }

    public Stone(final StoneData d) {
        super(d);
        setRepresentation(new StoneRepresentation());
    }

    private class StoneRepresentation extends Representation {

        private final TextureRegion tr;

        public StoneRepresentation() {
            visualArea = new StaticVisualArea(d.position, 2f, 2f);
            // The texture name uses index + 1, so index must stay below the count that DecoRepo
            // finds for stones.
            tr = TextureLoader.loadPacked("entities", "stone" + (d.index + 1));
        }

        @Override
        public void draw(final MySpriteBatch sb, final Camera gameCamera) {
            super.draw(sb, gameCamera);

            // x is offset by minus half the region width and y by 0, the same placement Girder
            // uses.
            DrawUtils.draw(sb, tr, getPP(d.position.x, -tr.getRegionWidth()/2), getPP(d.position.y, 0f));

        }

        @Override
        public void drawFront(final MySpriteBatch sb, final Camera gameCamera) {
            super.drawFront(sb, gameCamera);

        }
    }

}
