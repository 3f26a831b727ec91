/*
 * Draws a decorative polyline connector through a list of vertices. It sits on a static Box2D
 * body, has a z value of 999 and never dies. The data constructor works out, from the vertices,
 * one corner record for each interior vertex and the outward direction at each end. Each frame the
 * representation reads those stored values to draw stretched line pieces, two end caps and the
 * corner sprites at half opacity. Moving the entity shifts the vertices in place, so the drawing
 * follows the move.
 */
package entities.deco;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;

import utils.Box2DUtils;
import utils.Direction4;
import utils.Direction4Utils;
import utils.DrawUtils;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class VisualConnector extends Entity<VisualConnector.VisualConnectorData> {
    public VisualConnector(VisualConnectorData data) {
        super(data, null);

        setRepresentation(new VisualConnectorRepresentation());
    }

    @Override
    public int getZ() {
        return 999;
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
    }

    @Override
    public void move_(float dx, float dy) {
        super.move_(dx, dy);

        for (Vector2 p : d.vertices) {
            p.add(dx, dy);
        }
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
    }

    @Override
    public boolean isDead() {
        return false;
    }

    public static class VisualConnectorData extends EntityData {
        @ElementArray
        private final Vector2[] vertices;
        @Attribute
        public final Type type;
        /**
         * One entry for each interior vertex, so a two-point connector has none.
         */
        private final CornerData[] corners;
        /**
         * Outward direction at the first vertex, measured from the second vertex toward the first.
         * endDir likewise points from the second-to-last vertex toward the last.
         */
        private final Direction4 startDir;
        private final Direction4 endDir;

        public VisualConnectorData(@Element(name = "position") Vector2 position,
                                   @Attribute(name = "sid") long sid,
                                   @Attribute(name = "type") Type type,
                                   @ElementArray(name = "vertices") Vector2[] vertices) {
            super(position, sid);

            assert vertices.length >= 2;
            this.vertices = vertices;
            this.type = type;

            // Only vertices with a segment on both sides form a corner: five vertices give three
            // corners, at indices 1, 2 and 3.
            int numCorners = vertices.length - 2;
            corners = new CornerData[numCorners];

            for (int i = 0; i < numCorners; i++) {
                // ad is the discretized direction of the segment entering the corner and bd that
                // of the segment leaving it, both taken from atan2 of the vertex differences.
                Direction4 ad = Direction4Utils.discretizeDirection(
                        (float) Math.atan2(vertices[i + 1].y - vertices[i].y, vertices[i + 1].x - vertices[i].x));
                Direction4 bd = Direction4Utils.discretizeDirection(
                        (float) Math.atan2(vertices[i + 2].y - vertices[i + 1].y, vertices[i + 2].x - vertices[i + 1].x));

                // corner texture rotation in quarter turns, from the incoming and outgoing directions
                int trIndex = 0;
                // Each incoming direction chooses one of two quarter-turn counts, depending on
                // which way the line turns. For example, Up then Left gives 3 and Up then Right
                // gives 0. If bd equals ad or its reverse, the else branch is taken.
                switch (ad) {
                    case Up:
                        trIndex = (bd == Direction4.Left) ? 3 : 0;
                        break;
                    case Right:
                        trIndex = (bd == Direction4.Down) ? 3 : 2;
                        break;
                    case Down:
                        trIndex = (bd == Direction4.Left) ? 2 : 1;
                        break;
                    case Left:
                        trIndex = (bd == Direction4.Down) ? 0 : 1;
                        break;
                    default:
                        break;
                }

                // The start position lies 1.8 units back from the corner along the incoming
                // direction, and the end position lies 1.8 units past it along the outgoing
                // direction.
                Vector2 startPosition = new Vector2(vertices[i + 1]);
                float rot = Direction4Utils.getRotationFromDirection(ad);
                startPosition.add((float) Math.cos(rot) * -1.8f, (float) Math.sin(rot) * -1.8f);
                Vector2 endPosition = new Vector2(vertices[i + 1]);
                rot = Direction4Utils.getRotationFromDirection(bd);
                endPosition.add((float) Math.cos(rot) * 1.8f, (float) Math.sin(rot) * 1.8f);

                corners[i] = new CornerData(vertices[i + 1], startPosition, endPosition, ad, bd, trIndex);
            }

            // The angle runs from the second vertex back to the first, so startDir faces away from
            // the line at its first end.
            float sd = (float) Math.atan2(vertices[0].y - vertices[1].y, vertices[0].x - vertices[1].x);
            startDir = Direction4Utils.discretizeDirection(sd);
            float ed = (float) Math.atan2(vertices[vertices.length - 1].y - vertices[vertices.length - 2].y,
                    vertices[vertices.length - 1].x - vertices[vertices.length - 2].x);
            endDir = Direction4Utils.discretizeDirection(ed);
        }

        public enum Type {
            Green
        }

        public static class CornerData {
            public final Direction4 startDir;
            public final Direction4 endDir;
            public final Vector2 position;
            public final int trIndex;
            public final Vector2 startPosition;
            public final Vector2 endPosition;

            public CornerData(Vector2 position, Vector2 startPosition, Vector2 endPosition,
                              Direction4 startDir, Direction4 endDir, int trIndex) {
                this.startDir = startDir;
                this.endDir = endDir;
                this.position = position;
                this.trIndex = trIndex;
                this.startPosition = new Vector2(startPosition);
                this.endPosition = new Vector2(endPosition);
            }
        }
    }

    private class VisualConnectorRepresentation extends Representation {
        private final TextureRegion endPiece = TextureLoader.loadPacked("entities", "visualConnectorEndGreen");
        private final TextureRegion piece = TextureLoader.loadPacked("entities", "visualConnectorLineGreen");
        private final TextureRegion corner = TextureLoader.loadPacked("entities", "visualConnectorCornerGreen");

        /**
         * The visual bounds are the vertex bounding box padded by 2 units on every side. Vertices
         * (0,0) and (10,0) give minX -2, maxX 12, minY -2 and maxY 2, which is a 14 by 4 area
         * centred on (5,0).
         */
        public VisualConnectorRepresentation() {
            float minX = Float.MAX_VALUE;
            float maxX = -Float.MAX_VALUE;
            float minY = Float.MAX_VALUE;
            float maxY = -Float.MAX_VALUE;

            for (Vector2 kp : d.vertices) {
                minX = Math.min(minX, kp.x - 2f);
                maxX = Math.max(maxX, kp.x + 2f);
                minY = Math.min(minY, kp.y - 2f);
                maxY = Math.max(maxY, kp.y + 2f);
            }

            visualArea = new StaticVisualArea((minX + maxX) / 2f, (minY + maxY) / 2f, maxX - minX, maxY - minY);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);

            Vector2 last = null;

            // Everything the connector draws uses half alpha. The colour is set back to opaque at
            // the end so later draws on the same batch are unaffected.
            sb.setColor(1f, 1f, 1f, 0.5f);

            // Walks consecutive vertex pairs. last is null only for the first vertex, so n
            // vertices draw n-1 segments.
            for (Vector2 p : d.vertices) {
                if (last != null) {
                    float diff = p.dst(last);
                    float rot = (float) Math.atan2(p.y - last.y, p.x - last.x);

                    Direction4 dir = Direction4Utils.discretizeDirection(rot);

                    // Horizontal segments stretch the piece along x from the smaller endpoint, and
                    // vertical ones along y. The stretched length is the segment length times 8
                    // minus 3, so a 2-unit segment gets 13.
                    if (dir == Direction4.Left || dir == Direction4.Right) {
                        DrawUtils.drawStretched(sb, piece, getPPR(Math.min(p.x, last.x), 0f) + 2f,
                                getPPR(Math.min(p.y, last.y), 0f) - 0.5f, diff * 8f - 3f, piece.getRegionHeight());
                    } else {
                        DrawUtils.drawStretched(sb, piece, getPPR(Math.min(p.x, last.x), 0f) - 0.5f,
                                getPPR(Math.min(p.y, last.y), 0f) + 2f, piece.getRegionWidth(), diff * 8f - 3f);
                    }
                }

                last = p;
            }

            // Adding a half turn to the outward end direction points the cap back along the first
            // segment, and the cap is shifted 2 along that angle. It is flipped vertically when
            // the end faces Right or Up.
            float rot = Direction4Utils.getRotationFromDirection(d.startDir) + MathUtils.PI;
            boolean flipV = d.startDir == Direction4.Right || d.startDir == Direction4.Up;
            DrawUtils.draw(sb, endPiece, getPPR(d.vertices[0].x, 0f) + (float) Math.cos(rot) * 2f,
                    getPPR(d.vertices[0].y, 0f) + (float) Math.sin(rot) * 2f, rot, false, flipV);
            rot = Direction4Utils.getRotationFromDirection(d.endDir) + MathUtils.PI;
            flipV = d.endDir == Direction4.Right || d.endDir == Direction4.Up;
            DrawUtils.draw(sb, endPiece, getPPR(d.vertices[d.vertices.length - 1].x, 0f) + (float) Math.cos(rot) * 2f,
                    getPPR(d.vertices[d.vertices.length - 1].y, 0f) + (float) Math.sin(rot) * 2f, rot, false, flipV);

            // Corners are drawn after the segments and caps, so they lie on top. Each is drawn at
            // its vertex and rotated by trIndex quarter turns, so trIndex 3 becomes 3π/2.
            for (VisualConnectorData.CornerData cd : d.corners) {
                rot = (float) cd.trIndex * MathUtils.PI / 2f;
                DrawUtils.draw(sb, corner, getPPR(cd.position.x, 0f), getPPR(cd.position.y, 0f), rot);
            }

            sb.setColor(1f, 1f, 1f, 1f);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
        }
    }
}
