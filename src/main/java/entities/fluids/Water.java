/*
 * Builds a water fluid entity from XML-loaded data, registers its polygon fixtures in the physics
 * world, and renders it as tiles, surface strips and rising bubbles. When the representation is
 * built, it casts vertical rays through every third column against this water's own fixtures and
 * turns the boundary hits into vertical bubble lines spanning each stretch of water. Each frame,
 * draw records the visible column range, and update then advances only the bubbles in those
 * columns. Before the first draw, update covers the whole width. Bubbles climb their line and
 * restart at its bottom on reaching the top.
 */
package entities.fluids;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.utils.Pool;

import entities.Entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import map.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.ElementList;

import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class Water extends Fluid<Water.WaterData> {

    @Override
    public int getZ() {
        return 10;
    }

    /**
     * The representation is created after super(data) because WaterRep's constructor ray-casts
     * against the fixtures list, and it finds bubble lines only if this water's fixtures are
     * already in that list.
     */
    public Water(WaterData data, Map map) {
        super(data);
        setRepresentation(new WaterRep(map));
    }

    @Override
    protected void onCreatePolygonFixture(Vector2[] vertices) {
        // The fixture is tagged FC.Fluid with FC.Wisp as the only listed partner. Adding it to
        // fixtures is what lets the representation's ray callbacks tell this water apart from
        // other bodies.
        Fixture f = Box2DUtils.createPolygonFixture(body, vertices, 0, 0, FC.Fluid, new FC[] {FC.Wisp}, false, this);
        fixtures.add(f);
    }

    @Override
    public float getLinearDampening() {
        return 3f;
    }

    @Override
    public float getAngularDampening() {
        return 5f;
    }

    public static class WaterData extends FluidData {
        /**
         * Simple XML builds WaterData through this constructor, matching each annotated parameter
         * to an XML attribute or element, and surfaces may be absent from the XML.
         */
        public WaterData(@ElementArray(name = "absoluteVertices") Vector2[] absoluteVertices,
                         @Attribute(name = "sid") long sid,
                         @ElementList(name = "surfaces", required = false) List<Surface> surfaces,
                         @Element(name = "position") Vector2 defunctPosition) {
            super(absoluteVertices, sid, surfaces, defunctPosition);
        }
    }

    private class WaterRep extends Entity.Representation {
        /**
         * Five 10x10 tiles are stacked vertically in the water texture. A tile's FType ordinal
         * selects the row, so an ordinal of five or more would fall outside this array.
         */
        private final TextureRegion[] waterTiles = new TextureRegion[] {
                new TextureRegion(TextureLoader.loadPacked("entities", "water"), 0, 0, 10, 10),
                new TextureRegion(TextureLoader.loadPacked("entities", "water"), 0, 10, 10, 10),
                new TextureRegion(TextureLoader.loadPacked("entities", "water"), 0, 20, 10, 10),
                new TextureRegion(TextureLoader.loadPacked("entities", "water"), 0, 30, 10, 10),
                new TextureRegion(TextureLoader.loadPacked("entities", "water"), 0, 40, 10, 10)};

        private final TextureRegion waterSurface = TextureLoader.loadPacked("entities", "waterSurface");

        /**
         * There is one slot per integer column from lx to rx. The constructor fills only every
         * third column, so the other slots stay null and draw and update skip them.
         */
        private final BubbleLine[][] bubbleLines = new BubbleLine[rx - lx + 1][];
        /**
         * These are the visible column bounds recorded by draw. They stay -1 until the first draw,
         * which tells update to cover the full width.
         */
        private int minX = -1;
        private int maxX = -1;

        public WaterRep(Map map) {

            visualArea = new StaticVisualArea((lx + rx) / 2, (by + ty + 0.5f) / 2f, (rx - lx), (ty + 0.5f - by) );

            int x, y, i;

            for(x = lx; x <= rx ; x+= 3) {
                float rayX = x + 0.51f;
                // Rays start one unit outside the fluid bounds so that the first boundary crossing
                // is reported.
                float lowerLimit = by - 1;

                float upperLimit = ty + 1;

                Set<Float> lowerYs = new HashSet<Float>();

                // Casts upward repeatedly, each time from just above the previous hit, collecting
                // the y of every bottom edge of this water's polygons that the column crosses. A
                // zero-vector result means nothing more was hit.
                while(true) {
                    final Vector2 lowerPoint = new Vector2();


                    SL.get(Simulator.class).getWorld().rayCast(new RayCastCallback() {
                        @Override
                        public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
                            if(fixtures.contains(fixture)) {
                                // Keeps the lowest hit among this water's fixtures, with the zero
                                // vector marking no hit yet.
                                lowerPoint.set( ((!lowerPoint.epsilonEquals(Vector2.Zero, 0.01f)) && !(point.y < lowerPoint.y)) ? lowerPoint : point);
                            }
                            // Returning 1 leaves the ray unclipped so every fixture along it is
                            // reported. Box2D does not report hits in order, so the callback picks
                            // the minimum itself.
                            return 1;
                        }
                    }, new Vector2(rayX, lowerLimit), new Vector2(rayX, 9999));

                    if(lowerPoint.epsilonEquals(Vector2.Zero, 0.01f)) break;

                    // Rounded to one decimal so that a top edge and a bottom edge at the same
                    // height compare equal in the sets below.
                    lowerYs.add(Math.round(lowerPoint.y * 10) / 10f);
                    // Restarting 0.01 past the hit moves on to the next boundary instead of
                    // finding the same one again.
                    lowerLimit = lowerPoint.y + 0.01f;
                }

                Set<Float> upperYs = new HashSet<Float>();

                // Mirrors the upward loop: it casts downward and collects the y of each top edge,
                // from the highest down.
                while(true) {
                    final Vector2 upperPoint = new Vector2();
                    SL.get(Simulator.class).getWorld().rayCast(new RayCastCallback() {
                        @Override
                        public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
                            if(fixtures.contains(fixture)) {
                                upperPoint.set( ((!upperPoint.epsilonEquals(Vector2.Zero, 0.01f)) && !(point.y > upperPoint.y)) ? upperPoint : point);
                            }

                            return 1;
                        }
                    }, new Vector2(rayX, upperLimit), new Vector2(rayX, -9999));

                    if(upperPoint.epsilonEquals(Vector2.Zero, 0.01f)) break;

                    upperYs.add(Math.round(upperPoint.y * 10) / 10f);
                    upperLimit = upperPoint.y - 0.01f;
                }

                // Heights found both as a bottom and as a top are seams between stacked polygons,
                // so they are removed from both sets. For example, polygons spanning 2 to 5 and 5
                // to 8 give lowers {2, 5} and uppers {8, 5}. Dropping 5 leaves a single line from
                // 2 to 8.
                Set<Float> soupedFloats = new HashSet<Float>(lowerYs);
                soupedFloats.retainAll(upperYs);
                upperYs.removeAll(soupedFloats);
                lowerYs.removeAll(soupedFloats);

                List<BubbleLine> tmpList = new ArrayList<BubbleLine>();

                // Pair the lowest remaining upper bound with the lowest remaining lower bound
                while(!upperYs.isEmpty()) {
                    Float maybeLimit = Float.MAX_VALUE;
                    for(Float upperCandidate : upperYs) {
                        if(upperCandidate < maybeLimit) {
                            maybeLimit = upperCandidate;
                        }
                    }
                    upperYs.remove(maybeLimit);

                    Float bottomLimit = Float.MAX_VALUE;
                    for(Float lowerCandidate : lowerYs) {
                        if(lowerCandidate< bottomLimit) {
                            bottomLimit = lowerCandidate;
                        }
                    }
                    lowerYs.remove(bottomLimit);

                    // When the lower bounds run out, bottomLimit stays at Float.MAX_VALUE, and the
                    // remaining upper bounds are consumed without making lines.
                    if(maybeLimit < Float.MAX_VALUE && bottomLimit < Float.MAX_VALUE) tmpList.add(new BubbleLine(new Vector2(rayX, bottomLimit), new Vector2(rayX, maybeLimit)));
                }

                // Each processed column gets an array, possibly empty, holding its lines in
                // pairing order.
                bubbleLines[x - lx] = new BubbleLine[tmpList.size()];

                for(i = 0; i < bubbleLines[x - lx].length; i++) {
                    bubbleLines[x - lx][i] = tmpList.get(i);
                }
            }

            // Pre-simulate so the bubbles start spread out along their lines
            for(i = 0; i < 3000; i++) update(0.1f);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera camera) {
            super.draw(sb, camera);

            // The screen edges are converted to world units and widened outward to whole columns.
            // Screen y 0 is the top, so the screen height gives the bottom.
            int slx = (int) Math.floor(camera.getScreenLocationInWorldCoordsX(0));
            int srx = (int) Math.ceil(camera.getScreenLocationInWorldCoordsX(Gdx.graphics.getWidth()));
            int sby = (int) Math.floor(camera.getScreenLocationInWorldCoordsY(Gdx.graphics.getHeight()));
            int sty = (int) Math.ceil(camera.getScreenLocationInWorldCoordsY(0));

            // Stored for update, which then advances only the bubbles in the columns drawn here.
            minX= Math.max(slx, lx);
            maxX = Math.min(srx, rx);

            for(int x = minX; x < maxX; x++) {
                if(bubbleLines[x - lx] != null) {
                    int s = bubbleLines[x - lx].length;

                    for(int i = 0;  i < s; i++) {
                        bubbleLines[x - lx][i].draw(sb);
                    }
                }
            }

            int ax = Math.max(slx, lx);
            int bx = Math.min(srx, rx);
            int ay = Math.max(sby, by);
            int _by = Math.min(sty, ty);

            // Tile positions are scaled by 8 and offset by one pixel, the same scale Bubble.draw
            // applies to world positions.
            for(int x = ax; x < bx; x++) {
                for(int y = ay; y < _by; y++) {
                    FType tile = tileMap[x - lx][y - by];
                    if(tile != null) {
                        int index = tile.ordinal();
                        DrawUtils.draw(sb, waterTiles[index], x * 8 - 1, y * 8 - 1);
                    }
                }
            }
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera camera) {
            super.drawFront(sb, camera);
            // Draws one stretched strip per surface, its width equal to the region width times the
            // surface's span from startX to endX, and its height 3.
            for(int i = 0, s = Water.this.d.surfaces.size(); i < s; i++) {
                Surface surface = Water.this.d.surfaces.get(i);
                DrawUtils.drawStretched(sb, waterSurface, getPPR(surface.startX, 0f), getPPR(surface.y, -2.5f), waterSurface.getRegionWidth() * (surface.endX - surface.startX), 3);
            }
        }

        @Override
        public void update(float dTime) {
            int vlx, vrx;

            // Before the first draw, minX and maxX are -1, so update runs from lx up to rx. This
            // is the case during the constructor's pre-simulation.
            if(minX == -1) {
                vlx = lx;
            } else {
                vlx = minX;
            }

            if(maxX == -1) {
                vrx = rx;
            } else {
                vrx = maxX;
            }

            for(int x = vlx; x < vrx; x++) {
                if(bubbleLines[x - lx] != null) {
                    int s = bubbleLines[x - lx].length;

                    for(int i = 0;  i < s; i++) {
                        bubbleLines[x - lx][i].update(dTime);
                    }
                }
            }
        }

        private class BubbleLine {
            private final Vector2 start = new Vector2();
            private final Vector2 end = new Vector2();

            private final Bubble[] bubbles;

            public BubbleLine(Vector2 start, Vector2 end) {
                this.start.set(start);
                this.end.set(end);

                // There is one bubble per five units of line length, with at least one. A 6-unit
                // line gives round(1.2) = 1, and a 13-unit line gives round(2.6) = 3.
                int numBubbles = Math.round(Math.max(1f, Math.abs(start.y - end.y) / 5f));
                bubbles = new Bubble[numBubbles];
                for(int i = 0; i < numBubbles; i++) {
                    bubbles[i] = new Bubble();
                    bubbles[i].init(start, end);
                }
            }

            public void update(float dTime) {
                for(int i = 0; i < bubbles.length; i++) {
                    // A bubble that reached the top restarts at the bottom with a new random size
                    // and speed.
                    if( bubbles[i].update(dTime)) {
                        bubbles[i].init(start, end);
                    }
                }
            }

            public void draw(SpriteBatch sb) {
                for(int i = 0; i < bubbles.length; i++) {
                    bubbles[i].draw(sb);
                }
            }
        }

        private class Bubble implements Pool.Poolable {

            private final Vector2 position = new Vector2();
            private final Vector2 end = new Vector2();

            private float maxSize;
            private float size;

            private final TextureRegion tr = TextureLoader.loadPacked("entities", "bubbleParticle2");

            private float speed;

            public void init(Vector2 start, Vector2 end) {
                position.set(start);
                // Horizontal jitter of up to half a unit on either side of the ray column.
                position.x += MathUtils.randomFloat(-0.5f, 0.5f);
                this.end.set(end);
                maxSize = MathUtils.randomFloat(1, 2.5f);
                size = 0;
                // Speed is in world units per second: at 1.2, a bubble crosses a 6-unit line in 5
                // seconds.
                speed = MathUtils.randomFloat(1f, 1.5f);
            }

            public boolean update(float dTime) {
                // Size grows by one unit per second until it reaches maxSize, overshooting by less
                // than one step's dTime.
                if(size < maxSize) size+=dTime;
                position.y += speed * dTime;
                // Returning true tells the owning BubbleLine to reinitialize this bubble at the
                // line's start.
                return position.y >= end.y;
            }

            public void draw(SpriteBatch sb) {
                // The world position is scaled by 8 like the tiles, and size is used directly as
                // width and height.
                DrawUtils.drawStretched(sb, tr, (position.x * 8), (position.y * 8) - 1.5f, size, size);
            }

            @Override
            public void reset() {

            }
        }
    }
}
