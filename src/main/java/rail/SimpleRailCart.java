/*
 * Keeps a point fixed to a body riding along a rail polyline, and turns a requested travel amount
 * into the velocity that would carry that point to its next spot on the rail. cleanup() must run
 * first: it ray-casts below the point to find the Rail and the pair of vertices around it.
 * calculateVelocities() then measures how far along that segment the point is and adds amount
 * times dTime. It steps at most one segment forward or back, interpolates the target and divides
 * the offset by dTime. Results are kept in flags and in reused Vector2 fields.
 */
package rail;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;

import physics.Simulator;

import servicelocator.SL;

/**
 * A simple cart that rides on a rail
 *
 */
public class SimpleRailCart {

    /**
     * Slope of the current segment, judged from the lower-index anchor to the higher one; this
     * class never assigns None.
     */
    public enum GroundType {
        Even,
        LeftSlope,
        RightSlope,
        None
    }

    // the body to place the cart on to
    private final Body mainBody;
    private final float edgeThreshold;

    // indicies
    private int anchor1Index = -1;
    /**
     * All three stay -1 until cleanup finds a segment; after that anchor2Index is always
     * anchor1Index + 1, and numAnchors is the rail's vertex count.
     */
    private int anchor2Index = -1;
    private int numAnchors = -1;

    // distance in m
    private float anchorDist = -1f;

    private boolean isAtLeftEdge;
    private boolean isAtRightEdge;

    private GroundType groundType = GroundType.Even;

    private final Vector2 offsetPos = new Vector2();


    /**
     * relativeVel holds the newest result and lastRelativeVel the one before it; the getters
     * return these same objects, so callers see them change on the next call.
     */
    private final Vector2 relativeVel = new Vector2();
    private final Vector2 lastRelativeVel = new Vector2();

    private final Vector2 absoluteVel = new Vector2();

    private Rail rail = null;

    private final Vector2 tmpAnchor1 = new Vector2();
    private final Vector2 tmpAnchor2 = new Vector2();

    /**
     * @param mainBody Only the position of the body is used and the offsetpos is
     * added
     */
    public SimpleRailCart(Body mainBody, Vector2 offsetPos, float edgeThreshold) {
        this.mainBody = mainBody;
        this.offsetPos.set(offsetPos);
        this.edgeThreshold = edgeThreshold;
    }

    public void dispose() {
    }

    public boolean isAttached() {
        return rail != null;
    }

    /**
     * Updates the cart and calculates the velocities
     */
    public void calculateVelocities(float amount, float dTime) {
        // Needs a prior successful cleanup(), which supplies the indices and anchorDist.
        assert (isAttached());

        rail.getVertex(anchor1Index, tmpAnchor1);
        rail.getVertex(anchor2Index, tmpAnchor2);
        final Vector2 pos = mainBody.getPosition();
        final float tmpPosX = pos.x + offsetPos.x;
        final float tmpPosY = pos.y + offsetPos.y;

        if (tmpAnchor1.y > tmpAnchor2.y) {
            groundType = GroundType.RightSlope;
        } else if (tmpAnchor1.y < tmpAnchor2.y) {
            groundType = GroundType.LeftSlope;
        } else {
            groundType = GroundType.Even;
        }


        // the actual length derived using the cart position
        float interpol = 0;

        // Converts x into distance along the segment's straight length. Example: anchors (0,0) and
        // (4,3) give anchorDist 5, and x = 2 is halfway across, so interpol is 2.5. Left of anchor
        // 1 the value is the negative x gap; right of anchor 2 it reduces to anchorDist plus the x
        // overshoot.
        if (tmpPosX >= tmpAnchor1.x && tmpPosX <= tmpAnchor2.x) {
            final float d1Abs = tmpPosX - tmpAnchor1.x;
            final float d2Abs = tmpAnchor2.x - tmpPosX;
            interpol = (d1Abs / (d1Abs + d2Abs)) * anchorDist;
        } else if (tmpPosX < tmpAnchor1.x) {
            interpol = tmpPosX - tmpAnchor1.x;
        } else if (tmpPosX > tmpAnchor2.x) {
            interpol = anchorDist * (1f + (tmpPosX - tmpAnchor2.x) / anchorDist);
        }

        final float moveAmount = amount;

        // amount acts as a speed along the rail: 2 with dTime 0.5 moves 1 m further.
        interpol += moveAmount * dTime;

        isAtLeftEdge = false;
        isAtRightEdge = false;

        if (rail.getLastVertexX() - tmpPosX < edgeThreshold) {
            isAtRightEdge = true;
        }
        if (tmpPosX - rail.getFirstVertexX() < edgeThreshold) {
            isAtLeftEdge = true;
        }

        // begins a section further if we are in the next section
        if (interpol > anchorDist) {
            if (anchor2Index == numAnchors - 1) {
                interpol = anchorDist - 0.001f;
            } else {
                anchor1Index++;
                anchor2Index++;
                tmpAnchor1.set(tmpAnchor2);
                rail.getVertex(anchor2Index, tmpAnchor2);
                interpol -= anchorDist;
                anchorDist = tmpAnchor1.dst(tmpAnchor2);
            }
        }

        // Mirror case: clamp just past anchor 1 on the first segment, otherwise step back one
        // segment and count from its end.
        if (interpol < 0 && isAttached()) {
            // begins a section before if we are behind the position
            if (anchor1Index == 0) {
                interpol = 0.001f;
            } else {
                anchor1Index--;
                anchor2Index--;
                tmpAnchor2.set(tmpAnchor1);
                rail.getVertex(anchor1Index, tmpAnchor1);
                anchorDist = tmpAnchor1.dst(tmpAnchor2);
                interpol += anchorDist;
            }
        }

        // ratio from anchor1 to anchor2
        final float anchorRatio = interpol / anchorDist;

        // calculate the new positions by using a linear interpolation
        // between the two anchor points
        float desPosX = (tmpAnchor2.x * anchorRatio + tmpAnchor1.x
                * (1f - anchorRatio));
        float desPosY = (tmpAnchor2.y * anchorRatio + tmpAnchor1.y
                * (1f - anchorRatio));

        // Velocity that reaches the target in exactly dTime, so dTime must be non-zero.
        float dx = (desPosX - tmpPosX) / dTime;
        float dy = (desPosY - tmpPosY) / dTime;

        // Any real drive adds a small constant upward part.
        if (amount > 0.001f || amount < -0.001f) {
            dy += 0.1f;
        }

        lastRelativeVel.set(relativeVel);
        relativeVel.set(dx, dy);
        absoluteVel.set(dx, dy);
    }

    public boolean isAtRightEdge() {
        return isAtRightEdge;
    }

    public boolean isAtLeftEdge() {
        return isAtLeftEdge;
    }

    public GroundType getGroundType() {
        assert (isAttached());

        return groundType;
    }

    public Vector2 getRelativeVelocity() {
        return relativeVel;
    }

    public Vector2 getLastRelativeVelocity() {
        return lastRelativeVel;
    }

    public Vector2 getAbsoluteVelocity() {
        return absoluteVel;
    }

    // Attaches the cart to the rail below the body if it is not attached yet
    public void cleanup() {

        // The ray runs straight down, from 1 m above to 2 m below the cart point.
        if (rail == null) {
            final float x = mainBody.getPosition().x + offsetPos.x;
            SL.get(Simulator.class).getWorld().rayCast(new RayCastCallback() {

                @Override
                public float reportRayFixture(Fixture fixture, Vector2 point,
                        Vector2 normal, float fraction) {
                    // Returning 1 tells Box2D to ignore this fixture and keep the ray at full
                    // length.
                    if (!(fixture.getShape() instanceof ChainShape)) {
                        return 1;
                    }

                    if (!(fixture.getUserData() instanceof Rail)) {
                        return 1;
                    }


                    rail = (Rail) fixture.getUserData();

                    ChainShape cs = (ChainShape) fixture.getShape();
                    int s = cs.getVertexCount();

                    // Takes the first segment whose x span contains x, endpoints included.
                    for (int i = 0; i < s - 1; i++) {
                        Vector2 cur = new Vector2();
                        Vector2 next = new Vector2();
                        cs.getVertex(i, cur);
                        cs.getVertex(i + 1, next);

                        if (cur.x <= x && next.x >= x) {
                            anchor1Index = i;
                            anchor2Index = i + 1;
                            numAnchors = s;

                            anchorDist = cur.dst(next);

                            break;
                        }
                    }

                    // Returning 0 ends the cast, so the first qualifying fixture Box2D reports is
                    // used.
                    return 0;
                }
            }, new Vector2(x, mainBody.getPosition().y + offsetPos.y + 1),
                    new Vector2(x, mainBody.getPosition().y + offsetPos.y - 2));

            if (rail == null) {
                throw new RuntimeException("Didn't find a rail");
            }
        }
    }
}
