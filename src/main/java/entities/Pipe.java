/*
 * A pipe entity made from a polyline of vertices read by PipeData, sitting on a static Box2D body
 * with a thin hero sensor at the body origin. When the hero starts touching that sensor while the
 * pipe is active, the hero is given this pipe, and goWithTheFlow then holds a body on the nearest
 * segment and drives it along the path toward the last vertex. Trigger states change the shared
 * active flag, which decides both whether the sensor catches the hero and whether the bubbles
 * move. PipeData works out corners, exit directions and the flow path once, and the representation
 * draws the pieces and animated bubbles from them.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.utils.Pool;

import entities.hero.Hero;
import entities.trigger.ITrigger;
import entities.trigger.ITriggerable;
import entities.trigger.ITriggerableData;

import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import rail.RailManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.CondUtils;
import utils.DFM;
import utils.Direction4;
import utils.Direction4Utils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.ShapeDrawer;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class Pipe extends Entity<Pipe.PipeData> implements ITriggerable {

    /**
     * Links the data back to this entity first so trigger lookups through the data reach this
     * pipe. The sensor is wide along x and thin along y when the start opening faces up or down,
     * and the other way round for left or right, so it lies across the opening's axis.
     */
    public Pipe(PipeData data) {
        super(data, null);
        setRepresentation(new PipeRepresentation());
        data.setTriggerable(this);
        Fixture heroSensor;
        if (CondUtils.oneOf(data.startDir, Direction4.Down, Direction4.Up)) {
            heroSensor = Box2DUtils.createPolygonFixture(body, 1.3f, 0.1f, new Vector2(), 0, 0, FC.Neutral, new FC[]{FC.Hero}, true, null);
        } else {
            heroSensor = Box2DUtils.createPolygonFixture(body, 0.1f, 1.3f, new Vector2(), 0, 0, FC.Neutral, new FC[]{FC.Hero}, true, null);
        }
        // The handler never asks to be removed, so it lasts as long as the contact listener.
        // Active is read only when a contact begins, so switching the pipe on while the hero
        // already overlaps the sensor does not hand the hero the pipe.
        SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(heroSensor, Hero.class) {
            @Override
            public boolean removeMe() {
                return false;
            }

            @Override
            public void onBegin(Contact c, Fixture a, Fixture b, Hero e) {
                super.onBegin(c, a, b, e);
                if (data.active) {
                    e.setPipe(Pipe.this);
                }
            }
        });
    }

    @Override
    public int getZ() {
        return 999;
    }

    /**
     * Builds a new empty list on every call, so the pipe adds no rail candidates.
     */
    public List<RailManager.RailCandidate> createRCs() {
        return new LinkedList<>();
    }

    /**
     * Scans every segment of augmentedVertices for the one nearest the body. The <= test lets a
     * tie go to the later segment, so a body sitting exactly on a corner moves onto the outgoing
     * leg: for vertices (0,0),(0,5),(5,5) and a body at (0,5), both distances are 0, bestID ends
     * as 1 and the body is sent along +x.
     */
    public boolean goWithTheFlow(Body body, float speed, float dTime) {
        float bestDist = Float.MAX_VALUE;
        int bestID = -1;

        for (int i = 0; i < d.augmentedVertices.length - 1; i++) {
            float dist = MathUtils.getDistanceToSegment(d.augmentedVertices[i], d.augmentedVertices[i + 1], body.getPosition());
            if (dist <= bestDist) {
                bestDist = dist;
                bestID = i;
            }
        }

        Vector2 flowPosition = MathUtils.getClosestPointOnSegment(d.augmentedVertices[bestID], d.augmentedVertices[bestID + 1], body.getPosition());

        boolean atEnd;
        // Being within 0.001 of the final augmented vertex counts as the end, and the body is left
        // untouched so the caller can let it go. Otherwise the body is placed on the nearest
        // point, its rotation reset to 0, and its velocity set to speed along that segment's
        // angle, which keeps it exactly on the polyline.
        if (flowPosition.epsilonEquals(d.augmentedVertices[d.augmentedVertices.length - 1], 0.001f)) {
            atEnd = true;
        } else {
            float dir = (float) Math.atan2(d.augmentedVertices[bestID + 1].y - d.augmentedVertices[bestID].y, d.augmentedVertices[bestID + 1].x - d.augmentedVertices[bestID].x);
            body.setTransform(flowPosition, 0);
            body.setLinearVelocity(((float) Math.cos(dir)) * speed, ((float) Math.sin(dir)) * speed);
            atEnd = false;
        }
        return atEnd;
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
    }

    @Override
    public void move_(float dx, float dy) {
        // Shifts the vertex objects along with the body. augmentedVertices holds those same
        // objects, and so does each corner's position.
        super.move_(dx, dy);
        for (Vector2 p : d.vertices) {
            p.add(dx, dy);
        }
    }

    @Override
    protected Body createBody(Vector2 position) {
        // Static, so physics never moves the pipe; only move_ does.
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
    }

    @Override
    public boolean isDead() {
        return false;
    }

    @Override
    public void trigger(ITrigger.TriggerState ts) {
        // Switch flips the flag, Off and On set it, and any other state leaves it unchanged.
        if (ts == ITrigger.TriggerState.Switch) {
            d.active = !d.active;
        } else if (ts == ITrigger.TriggerState.Off) {
            d.active = false;
        } else if (ts == ITrigger.TriggerState.On) {
            d.active = true;
        }
    }

    private class PipeRepresentation extends Representation {

        private final List<BubbleLine> bubbleLines = new LinkedList<>();

        private final TextureRegion startPiece = TextureLoader.loadPacked("entities", "pipeStart");
        private final TextureRegion endPiece = TextureLoader.loadPacked("entities", "pipeEnd");
        private final TextureRegion piece = TextureLoader.loadPacked("entities", "pipePiece");
        private final TextureRegion corner = new TextureRegion(TextureLoader.loadPacked("entities", "pipeCorner"), 0, 0, 32, 32);

        public PipeRepresentation() {
            // The visible area is the vertex bounding box padded by 2 on each side: vertices (0,0)
            // and (10,0) give x from -2 to 12 and y from -2 to 2, so a centre of (5,0) and a size
            // of 14 by 4.
            float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
            for (Vector2 kp : Pipe.this.d.vertices) {
                minX = Math.min(minX, kp.x - 2);
                maxX = Math.max(maxX, kp.x + 2);
                minY = Math.min(minY, kp.y - 2);
                maxY = Math.max(maxY, kp.y + 2);
            }
            this.visualArea = new StaticVisualArea((minX + maxX) / 2, (minY + maxY) / 2, maxX - minX, maxY - minY);

            //Init the bubbles
            for (int i = 0; i < Pipe.this.d.vertices.length - 1; i++) {
                Vector2 start = new Vector2(Pipe.this.d.vertices[i]);
                Vector2 end = new Vector2(Pipe.this.d.vertices[i + 1]);
                float dir = (float) Math.atan2(end.y - start.y, end.x - start.x);
                if (i != 0) {
                    start.add(1.8f * (float) Math.cos(dir), 1.8f * (float) Math.sin(dir));
                }
                if (i + 1 < Pipe.this.d.vertices.length - 1) {
                    end.add(-1.9f * (float) Math.cos(dir), -1.9f * (float) Math.sin(dir));
                } else {
                    end.add(-0.3f * (float) Math.cos(dir), -0.3f * (float) Math.sin(dir));
                }
                bubbleLines.add(new BubbleLine(start, end, dir + (float) Math.PI / 2, dir + (float) Math.PI / 2));
            }

            // Each corner line runs from the point before the corner to the point after it,
            // spreading sideways to the incoming direction at its start and to the outgoing
            // direction at its end.
            for (int i = 0; i < Pipe.this.d.corners.length; i++) {
                PipeData.CornerData cd = Pipe.this.d.corners[i];
                bubbleLines.add(new BubbleLine(
                        cd.startPosition, cd.endPosition,
                        Direction4Utils.getRotationFromDirection(cd.startDir) + (float) Math.PI / 2, Direction4Utils.getRotationFromDirection(cd.endDir) + (float) Math.PI / 2
                ));
            }

            // Runs 1000 steps of 0.1, or 100 simulated seconds, so an active pipe's bubbles start
            // scattered along their lines at their random speeds rather than all bunched at the
            // start points.
            for (int i = 0; i < 1000; i++) {
                update(0.1f, true);
            }
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);

            //Bubbles
            for (BubbleLine b : bubbleLines) {
                b.draw(sb);
            }

            //Start and End pieces
            float rot = Direction4Utils.getRotationFromDirection(Pipe.this.d.startDir) + (float) Math.PI;
            boolean flipV = Pipe.this.d.startDir == Direction4.Right || Pipe.this.d.startDir == Direction4.Up;
            DrawUtils.draw(sb, startPiece, getPPR(Pipe.this.d.vertices[0].x, 0) - (float) Math.cos(rot) * 3.95f, getPPR(Pipe.this.d.vertices[0].y, 0) - (float) Math.sin(rot) * 3.95f, rot, false, flipV);
            rot = Direction4Utils.getRotationFromDirection(Pipe.this.d.endDir) + (float) Math.PI;
            flipV = (Pipe.this.d.endDir == Direction4.Right || Pipe.this.d.endDir == Direction4.Up);
            DrawUtils.draw(sb, endPiece, getPPR(Pipe.this.d.vertices[Pipe.this.d.vertices.length - 1].x, 0) - (float) Math.cos(rot) * 3.95f, getPPR(Pipe.this.d.vertices[Pipe.this.d.vertices.length - 1].y, 0) - (float) Math.sin(rot) * 3.95f, rot, false, flipV);

            //Middle pieces
            Vector2 last = null;
            // Each middle piece is centred on its segment and stretched to 8 times the segment
            // length minus 26: a segment 10 long gives 54. 8 is the same scale the debug overlay
            // below uses for world coordinates.
            for (Vector2 p : Pipe.this.d.vertices) {
                if (last != null) {
                    float diff = p.dst(last);
                    float angle = (float) Math.atan2(p.y - last.y, p.x - last.x);
                    Direction4 dir = Direction4Utils.discretizeDirection(angle);
                    flipV = dir == Direction4.Left || dir == Direction4.Down;
                    DrawUtils.drawStretched(sb, piece, getPPR((p.x + last.x) / 2, 0), getPPR((p.y + last.y) / 2, 0), 8 * diff - 26, piece.getRegionHeight(), angle, false, flipV);
                }
                last = p;
            }

            //Corners
            for (PipeData.CornerData cd : Pipe.this.d.corners) {
                // trIndex counts quarter turns, so 3 rotates the corner tile by 3π/2.
                float angle = cd.trIndex * (float) Math.PI / 2;
                DrawUtils.draw(sb, corner, getPP(cd.position.x, 0), getPP(cd.position.y, 0), angle);
            }

            // With the "pipe" debug flag on, each segment is drawn as a red line in coordinates
            // scaled by 8.
            if (DFM.isActive("pipe")) {
                ShapeDrawer.begin(c.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.RED);
                last = null;
                for (Vector2 p : Pipe.this.d.vertices) {
                    if (last != null) {
                        ShapeDrawer.line(last.x * 8, last.y * 8, p.x * 8, p.y * 8);
                    }
                    last = p;
                }
                ShapeDrawer.end(sb);
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            update(dTime, false);
        }

        private void update(float dTime, boolean atStart) {
            for (BubbleLine bl : bubbleLines) {
                bl.update(dTime);
            }
        }

        private class BubbleLine {

            public final Vector2 startPosition = new Vector2();
            public final Vector2 endPosition = new Vector2();
            public final float startDiffusionDir;
            public final float endDiffusionDir;

            private final StraightBubble[] bubbles;

            public BubbleLine(Vector2 startPosition, Vector2 endPosition, float startDiffusionDir, float endDiffusionDir) {
                this.startPosition.set(startPosition);
                this.endPosition.set(endPosition);
                this.startDiffusionDir = startDiffusionDir;
                this.endDiffusionDir = endDiffusionDir;

                float length = startPosition.dst(endPosition);
                int numBubbles = Math.round(length);

                bubbles = new StraightBubble[numBubbles];
                for (int i = 0; i < bubbles.length; i++) {
                    bubbles[i] = new StraightBubble();
                    bubbles[i].init(startPosition, endPosition, startDiffusionDir, endDiffusionDir);
                }
            }

            /**
             * A bubble that has passed its end is started again with a new random offset, size and
             * speed, so the number of bubbles never changes.
             */
            public void update(float dTime) {
                for (int i = 0; i < bubbles.length; i++) {
                    if (bubbles[i].update(dTime, false)) {
                        bubbles[i].init(startPosition, endPosition, startDiffusionDir, endDiffusionDir);
                    }
                }
            }

            public void draw(SpriteBatch sb) {
                for (int i = 0; i < bubbles.length; i++) {
                    bubbles[i].draw(sb);
                }
            }
        }

        private class StraightBubble implements Pool.Poolable {

            private final Vector2 start = new Vector2();
            private float dir;
            private float dist;
            private float maxSize;

            private float curDist;
            private float size;
            private float speed;
            private final TextureRegion tr = TextureLoader.loadPacked("entities", "bubbleParticle2");

            /**
             * Chooses a random sideways offset in [-1, 1] and shifts both ends by it along
             * endDiffusionDir, so the bubble runs parallel to the line. Its direction comes from
             * the unshifted points, and dist is the length of the shifted path.
             */
            public void init(Vector2 start, Vector2 end, float startDiffusionDir, float endDiffusionDir) {
                this.dir = (float) Math.atan2(end.y - start.y, end.x - start.x);

                float offset = MathUtils.randomFloat(-1, 1);
                float startDx = (float) Math.cos(startDiffusionDir) * offset;
                float startDy = (float) Math.sin(startDiffusionDir) * offset;
                float dx = (float) Math.cos(endDiffusionDir) * offset;
                float dy = (float) Math.sin(endDiffusionDir) * offset;
                this.start.set(start.x + dx, start.y + dy);
                this.dist = this.start.dst(end.x + dx, end.y + dy);

                this.curDist = 0;
                this.maxSize = MathUtils.randomFloat(1, 2.5f);
                this.size = maxSize;
                this.speed = MathUtils.randomFloat(3, 4.5f);
            }

            /**
             * Moves only when atStart is true or the pipe is active. Returns true once curDist
             * passes dist, which is what makes BubbleLine start the bubble again.
             */
            public boolean update(float dTime, boolean atStart) {
                if (size < maxSize) {
                    size += dTime * 1;
                }
                if (atStart || Pipe.this.d.active) {
                    curDist += speed * dTime;
                }
                return curDist > dist;
            }

            public void draw(SpriteBatch sb) {
                // The drawn position is the start point plus curDist along dir, scaled by 8 and
                // lowered by 1.5.
                float x = start.x + (float) Math.cos(dir) * curDist;
                float y = start.y + (float) Math.sin(dir) * curDist;
                DrawUtils.drawStretched(sb, tr, x * 8, y * 8 - 1.5f, size, size);
            }

            @Override
            public void reset() {
            }
        }
    }

    /**
     * Built by Simple XML from position, sid, the vertices array and an optional active attribute.
     * The derived fields are worked out once in the constructor.
     */
    public static class PipeData extends EntityData implements ITriggerableData {

        private ITriggerable triggerable;

        @ElementArray
        private final Vector2[] vertices;
        @Attribute(required = false)
        private Boolean active;

        private final CornerData[] corners;
        private final Direction4 startDir;
        private final Direction4 endDir;
        private final Vector2 goal;
        private final Vector2[] augmentedVertices;

        public PipeData(
                @Element(name = "position") Vector2 position,
                @Attribute(name = "sid") long sid,
                @ElementArray(name = "vertices") Vector2[] vertices,
                @Attribute(name = "active") Boolean active
        ) {
            super(position, sid);

            // Needs at least two vertices for the start and end directions. This is checked only
            // when assertions are enabled.
            assert vertices.length >= 2;
            this.vertices = vertices;
            this.active = active == null ? true : active;

            // One corner for each interior vertex, so n vertices give n-2 corners. The switch
            // picks the tile's quarter turns from the incoming and outgoing directions: Up then
            // Right gives 0, Right then Down gives 3, Down then Left gives 2, and Left then Up
            // gives 1.
            int numCorners = vertices.length - 2;
            corners = new CornerData[numCorners];
            for (int i = 0; i < numCorners; i++) {
                Direction4 ad = Direction4Utils.discretizeDirection((float) Math.atan2(vertices[i + 1].y - vertices[i].y, vertices[i + 1].x - vertices[i].x));
                Direction4 bd = Direction4Utils.discretizeDirection((float) Math.atan2(vertices[i + 2].y - vertices[i + 1].y, vertices[i + 2].x - vertices[i + 1].x));

                int trIndex = 0;
                switch (ad) {
                    case Up:
                        if (bd == Direction4.Left) {
                            trIndex = 3;
                        } else {
                            trIndex = 0;
                        }
                        break;
                    case Right:
                        if (bd == Direction4.Down) {
                            trIndex = 3;
                        } else {
                            trIndex = 2;
                        }
                        break;
                    case Down:
                        if (bd == Direction4.Left) {
                            trIndex = 2;
                        } else {
                            trIndex = 1;
                        }
                        break;
                    case Left:
                        if (bd == Direction4.Down) {
                            trIndex = 0;
                        } else {
                            trIndex = 1;
                        }
                        break;
                }

                // The corner's bubble path starts 1.8 before the corner along the incoming
                // direction and ends 1.8 past it along the outgoing direction.
                Vector2 startPosition = new Vector2(vertices[i + 1]);
                float angle = Direction4Utils.getRotationFromDirection(ad);
                startPosition.add(((float) Math.cos(angle)) * -1.8f, ((float) Math.sin(angle)) * -1.8f);

                Vector2 endPosition = new Vector2(vertices[i + 1]);
                angle = Direction4Utils.getRotationFromDirection(bd);
                endPosition.add(((float) Math.cos(angle)) * 1.8f, ((float) Math.sin(angle)) * 1.8f);

                corners[i] = new CornerData(vertices[i + 1], startPosition, endPosition, ad, bd, trIndex);
            }

            // startDir points from the second vertex to the first, outward from the start opening.
            // endDir points from the next-to-last vertex to the last, outward from the exit.
            float sd = (float) Math.atan2(vertices[0].y - vertices[1].y, vertices[0].x - vertices[1].x);
            this.startDir = Direction4Utils.discretizeDirection(sd);

            float ed = (float) Math.atan2(vertices[vertices.length - 1].y - vertices[vertices.length - 2].y, vertices[vertices.length - 1].x - vertices[vertices.length - 2].x);
            this.endDir = Direction4Utils.discretizeDirection(ed);

            // goal lies one unit beyond the last vertex along the exact exit angle, not the
            // rounded direction.
            this.goal = new Vector2(vertices[vertices.length - 1].x + ((float) Math.cos(ed)) * 1, vertices[vertices.length - 1].y + ((float) Math.sin(ed)) * 1);
            // An upward exit gets an extra vertex 2 above the end, so a flowing body keeps rising
            // past the opening before goWithTheFlow reports the end. Other exits end at the last
            // vertex.
            if (endDir == Direction4.Up) {
                augmentedVertices = new Vector2[vertices.length + 1];
                for (int i = 0; i < vertices.length; i++) {
                    augmentedVertices[i] = vertices[i];
                }
                augmentedVertices[vertices.length] = new Vector2(vertices[vertices.length - 1].x, vertices[vertices.length - 1].y + 2);
            } else {
                // Here the flow path is the vertex array itself.
                augmentedVertices = vertices;
            }
        }

        @Override
        public ITriggerable getTriggerable() {
            return triggerable;
        }

        /**
         * Private, yet the enclosing Pipe constructor can call it, which is where the link is
         * made.
         */
        private void setTriggerable(ITriggerable t) {
            this.triggerable = t;
        }

        public static class CornerData {
            public final Direction4 startDir;
            public final Direction4 endDir;
            public final Vector2 position;
            public final int trIndex;//quarter turns applied to the corner texture
            public final Vector2 startPosition;
            public final Vector2 endPosition;

            /**
             * The start and end positions are copied, but position keeps the vertex object itself,
             * so it follows move_.
             */
            public CornerData(Vector2 position, Vector2 startPosition, Vector2 endPosition, Direction4 startDir, Direction4 endDir, int trIndex) {
                this.startDir = startDir;
                this.endDir = endDir;
                this.position = position;
                this.trIndex = trIndex;
                this.startPosition = new Vector2(startPosition);
                this.endPosition = new Vector2(endPosition);
            }
        }
    }
}
