/*
 * Lava adds light and particles along its surface columns. It calls hit on any hittable that
 * starts touching it, and has high damping. Its representation draws a background tile per fluid
 * tile, chosen by tile shape, plus a surface strip that sways sideways over time.
 */
package entities.fluids;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import darkness.Darkness;

import entities.IHitCB;

import java.util.List;

import map.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.ElementList;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.DrawUtils;
import utils.MySpriteBatch;
import utils.RepeatedPattern;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class Lava extends Fluid<Lava.LavaData> {
    public Lava(LavaData data, Map map) {
        super(data);
        setRepresentation(new LavaRep(map));
        // Light ids run on from sid: spans covering three columns in total use sid, sid+1 and
        // sid+2.
        long id = data.sid;
        for (Surface s : data.surfaces) {
            for (int x = s.startX; x < s.endX; x++) {
                SL.get(Darkness.class).addLight(x + .5f, s.y + .5f, Darkness.LightSize.Small, null, id++);
            }
        }
        for (Fixture fixture : fixtures) {
            SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(fixture, IHitCB.class) {
                @Override
                public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB, IHitCB target) {
                    super.onBegin(contact, fixtureA, fixtureB, target);
                    // The hit fires only when a contact begins, with a zero vector and the value
                    // 2, and only if the target currently accepts hits.
                    if (target.canBeHit()) {
                        target.hit(new Vector2(), 2);
                    }
                }

                @Override
                public boolean removeMe() {
                    return false;
                }
            });
        }
    }

    @Override
    public float getLinearDampening() {
        return 20;
    }

    @Override
    public float getAngularDampening() {
        return 5;
    }

    @Override
    public int getZ() {
        return 10;
    }

    private class LavaRep extends Representation {
        /**
         * Five 10x10 regions stacked vertically at y 0, 10, 20, 30, 40, matching the five FType
         * ordinals.
         */
        private final TextureRegion[] lavaTiles = {new TextureRegion(TextureLoader.loadPacked("entities", "lava"), 0, 0, 10, 10), new TextureRegion(TextureLoader.loadPacked("entities", "lava"), 0, 10, 10, 10), new TextureRegion(TextureLoader.loadPacked("entities", "lava"), 0, 20, 10, 10), new TextureRegion(TextureLoader.loadPacked("entities", "lava"), 0, 30, 10, 10), new TextureRegion(TextureLoader.loadPacked("entities", "lava"), 0, 40, 10, 10)};
        private final TextureRegion[] lavaBGTiles = {new TextureRegion(TextureLoader.loadPacked("entities", "lavaBG"), 0, 0, 10, 10), new TextureRegion(TextureLoader.loadPacked("entities", "lavaBG"), 0, 10, 10, 10), new TextureRegion(TextureLoader.loadPacked("entities", "lavaBG"), 0, 20, 10, 10), new TextureRegion(TextureLoader.loadPacked("entities", "lavaBG"), 0, 30, 10, 10), new TextureRegion(TextureLoader.loadPacked("entities", "lavaBG"), 0, 40, 10, 10)};
        private final RepeatedPattern lavaSurface = new RepeatedPattern(TextureLoader.loadPacked("entities", "lavaSurface"));
        /**
         * Horizontal sway, kept within ±3 by update().
         */
        private float surfaceOffset = 0;
        private float surfaceAccum = 0;

        public LavaRep(Map map) {
            // The center uses integer division, so a box from 1 to 4 centers at 2.
            this.visualArea = new StaticVisualArea((lx + rx) / 2, (by + ty) / 2, rx - lx, ty + .5f - by);
            for (Surface s : Lava.this.d.surfaces) {
                for (int x = s.startX; x < s.endX; x++) {
                    SL.get(ParticleManager.class).add("lavaSurface1", x + .5f, s.y - .1f, true);
                }
            }
            for (FluidTile t : tiles) {
                // Particles go only on tiles whose rounded coordinates are both odd. Java's %
                // keeps the sign, so negative odd coordinates give -1 and are skipped.
                if (Math.round(t.position.x) % 2 == 1 && Math.round(t.position.y) % 2 == 1)
                    SL.get(ParticleManager.class).add("lavaTile1", t.position.x + .5f, t.position.y + .5f, true);
            }
        }

        @Override
        public void draw(MySpriteBatch sb, Camera camera) {
            super.draw(sb, camera);
            for (FluidTile t : tiles) {
                int index = t.type.ordinal();
                // Tiles are 8 units apart but the regions are 10 wide, so drawing from -1 makes
                // each overlap its neighbours by 1 on every side.
                DrawUtils.draw(sb, lavaBGTiles[index], t.position.x * 8 - 1, t.position.y * 8 - 1);
            }
            for (Surface s : Lava.this.d.surfaces) {
                // The strip starts half a texture width left of startX, plus the sway. It extends
                // one texture width beyond the span so both ends are covered.
                lavaSurface.drawHRepeat(sb, getPP(s.startX, -lavaSurface.getTRWidth() / 2 + surfaceOffset), getPPR(s.y, -13), (s.endX - s.startX) * 8 + lavaSurface.getTRWidth());
            }
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera camera) {
            super.drawFront(sb, camera);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            // Halving the accumulated time gives a cosine period of 4π in dTime units.
            surfaceAccum += dTime / 2f;
            surfaceOffset = (float) Math.cos(surfaceAccum) * 3;
        }
    }

    public static class LavaData extends FluidData {

        /**
         * The parameter annotations let Simple XML build LavaData from stored elements.
         */
        public LavaData(@ElementArray(name = "absoluteVertices") Vector2[] absoluteVertices, @Attribute(name = "sid") long sid, @ElementList(name = "surfaces", required = false) List<Surface> surfaces, @Element(name = "position") Vector2 defunctPosition) {
            super(absoluteVertices, sid, surfaces, defunctPosition);
        }
    }
}
