/*
 * Runs a kinematic Box2D platform that travels back and forth along a list of key points read by
 * Simple XML, pausing briefly at both ends of the path. MovingPlatformData holds the serialized
 * size, path, speed, style, tilt and active flag. The constructor registers the platform as its
 * data's triggerable, picks a drawing representation from the style and adds a box fixture of the
 * data's size. Each update steps curTarget through the key point indices, turning around at the
 * ends and slowing near them. Triggers flip the active flag, which gates all motion, and createRC
 * exposes the platform's top edge as a rail candidate on the same body.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.trigger.ITrigger;
import entities.trigger.ITriggerable;
import entities.trigger.ITriggerableData;

import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;

import physics.userdata.GroundUserData;

import rail.Rail;
import rail.RailManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DFM;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.RepeatedNinePatch;
import utils.ShapeDrawer;
import utils.StaticVisualArea;
import utils.TextureLoader;
import utils.Timer;

public class MovingPlatform
    extends Entity<MovingPlatform.MovingPlatformData>
    implements ITriggerable
{
    public static class MovingPlatformData
        extends EntityData
        implements ITriggerableData
    {
        public enum Style
        {
            Plain,
            Cave
        }

        /**
         * Back reference to the owning platform, filled in by the MovingPlatform constructor
         * through setTriggerable; it is null until then.
         */
        private ITriggerable t;

        @Element private final Vector2 size = new Vector2();

        @Attribute
        private boolean  active;

        @Attribute
        private Style style;

        /**
         * Path in world units, walked in array order and then back in reverse. move_ shifts these
         * vectors in place, so the stored data moves with the platform.
         */
        @ElementArray
        private final Vector2[]  keyPoints;

        @Attribute(required = false)
        private final Float speed;

        @Attribute(required = false)
        private Boolean tilted;

        public MovingPlatformData(
            @Element(name = "position") Vector2 position,
            @Element(name = "size") Vector2 size,
            @ElementArray(name = "keyPoints") Vector2[] keyPoints,
            @Attribute(name = "active") boolean active,
            @Attribute(name = "speed", required = false) Float speed,
            @Attribute(name = "style") Style style,
            @Attribute(name = "tilted", required = false) Boolean tilted,
            @Attribute(name = "sid") long sid
        ) {
            super(position, sid);
            this.active  = active;
            this.style   = style;
            this.size.set(size);
            this.keyPoints = keyPoints;

            // Optional XML attributes arrive as null when absent: speed then falls back to
            // DEFAULT_SPEED and tilted to false, so later code can unbox them without a null
            // check.
            if (speed == null) {
                this.speed = MovingPlatform.DEFAULT_SPEED;
            }
            else {
                this.speed = speed;
            }

            if (tilted == null) {
                this.tilted = false;
            }
            else {
                this.tilted = tilted;
            }
        }

        @Override
        public ITriggerable getTriggerable() {
            return t;
        }

        private void setTriggerable(ITriggerable t) {
            this.t = t;
        }
    }

    private class PlainMovingPlatformRepresentation extends
                                                    Entity.Representation {
        private final RepeatedNinePatch rnp;
        private final TextureRegion rail;
        private final TextureRegion corner;

        public PlainMovingPlatformRepresentation() {
            rnp = new RepeatedNinePatch(
                TextureLoader.loadPacked("entities", "movingPlatform"),
                2, 2, 2, 2
            );
            rail = TextureLoader.loadPacked("entities", "movingPlatformRail");
            corner =
                TextureLoader.loadPacked("entities", "movingPlatformCorner");

            // Bounds of every place the platform can occupy: each key point widened by half the
            // platform size on each side. For key points (0,0) and (10,0) with size (4,1), x spans
            // -2 to 12 and y spans -0.5 to 0.5.
            float minX = Float.MAX_VALUE;
            float maxX = -Float.MAX_VALUE;
            float minY = Float.MAX_VALUE;
            float maxY = -Float.MAX_VALUE;
            for (Vector2 kp : d.keyPoints) {
                minX = Math.min(minX, kp.x - d.size.x / 2.0f);
                maxX = Math.max(maxX, kp.x + d.size.x / 2.0f);
                minY = Math.min(minY, kp.y - d.size.y / 2.0f);
                maxY = Math.max(maxY, kp.y + d.size.y / 2.0f);
            }

            visualArea = new StaticVisualArea(
                minX, minY,
                maxX - minX, maxY - minY
            );
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c)
        {
            super.draw(sb, c);

            Vector2 last = null;
            for (Vector2 p : d.keyPoints) {
                if (last != null) {
                    // Rail pieces are laid every 2 units of the scaled length, at offsets 1, 3, 5
                    // and so on from the segment start. A segment of length 3 scales to 24, giving
                    // 12 pieces at offsets 1 to 23.
                    int num = Math.round(p.dst(last) * 8.0f / 2.0f);
                    float rot = (float)Math.atan2(p.y - last.y, p.x - last.x);
                    for (int i = 0; i < num; i++) {
                        float x = last.x * 8.0f
                            + (float)Math.cos(rot) * (i * 2 + 1);
                        float y = last.y * 8.0f
                            + (float)Math.sin(rot) * (i * 2 + 1);
                        DrawUtils.draw(sb, rail, x, y, rot);
                    }
                }
                last = p;
            }

            // A corner sprite goes on every key point, shifted by 1 in both axes from the scaled
            // point.
            for (int i = 0; i < d.keyPoints.length; i++) {
                DrawUtils.draw(
                    sb,
                    corner,
                    d.keyPoints[i].x * 8.0f - 1,
                    d.keyPoints[i].y * 8.0f - 1
                );
            }

            // The nine-patch is placed by its lower-left corner, so half the scaled size is
            // subtracted from the platform's centre position.
            rnp.draw(
                sb,
                getPP(d.position.x, 0.0f) - d.size.x / 2.0f * 8.0f,
                getPP(d.position.y, 0.0f) - d.size.y / 2.0f * 8.0f,
                8.0f * d.size.x,
                8.0f * d.size.y
            );

            // The red key point polyline is drawn only while the "movingPlatforms" DFM flag is
            // active.
            if (DFM.isActive("movingPlatforms")) {
                ShapeDrawer.begin(c.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.RED);
                last = null;
                for (Vector2 p : d.keyPoints) {
                    if (last != null) {
                        ShapeDrawer.line(
                            last.x * 8.0f, last.y * 8.0f,
                            p.x * 8.0f, p.y * 8.0f);
                    }
                    last = p;
                }
                ShapeDrawer.end(sb);
            }
        }

        @Override
        public void update(float dTime)
        {
            super.update(dTime);
        }
    }

    private class CaveMovingPlatformRepresentation extends
                                                   Entity.Representation {
        private final RepeatedNinePatch rnp;
        private final RepeatedNinePatch rnpTilted;

        public CaveMovingPlatformRepresentation()
        {
            rnp = new RepeatedNinePatch(
                TextureLoader.loadPacked("entities", "movingPlatformCave"),
                9, 9, 9, 9
            );
            rnpTilted = new RepeatedNinePatch(
                TextureLoader.loadPacked("entities", "movingPlatformCaveTilted"),
                4, 4, 4, 4
            );

            float minX = Float.MAX_VALUE;
            float maxX = -Float.MAX_VALUE;
            float minY = Float.MAX_VALUE;
            float maxY = -Float.MAX_VALUE;
            for (Vector2 kp : d.keyPoints) {
                minX = Math.min(minX, kp.x - d.size.x / 2.0f);
                maxX = Math.max(maxX, kp.x + d.size.x / 2.0f);
                minY = Math.min(minY, kp.y - d.size.y / 2.0f);
                maxY = Math.max(maxY, kp.y + d.size.y / 2.0f);
            }

            visualArea = new StaticVisualArea(
                (minX + maxX) / 2.0f, (minY + maxY) / 2.0f,
                maxX - minX, maxY - minY
            );
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c)
        {
            super.draw(sb, c);

            float px = getPP(d.position.x, 0.0f);
            float py = getPP(d.position.y, 0.0f);
            // The tilted check keeps a null guard even though the data constructor never leaves
            // tilted null.
            if (d.tilted != null && d.tilted) {
                rnpTilted.draw(
                    sb,
                    px - d.size.x / 2.0f * 8.0f,
                    py - d.size.y / 2.0f * 8.0f,
                    d.size.x * 8.0f,
                    d.size.y * 8.0f
                );
            }
            else {
                rnp.draw(
                    sb,
                    px - d.size.x / 2.0f * 8.0f,
                    py - d.size.y / 2.0f * 8.0f,
                    d.size.x * 8.0f,
                    d.size.y * 8.0f
                );
            }

            if (DFM.isActive("movingPlatforms")) {
                ShapeDrawer.begin(c.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.RED);
                Vector2 last = null;
                for (Vector2 p : d.keyPoints) {
                    if (last != null) {
                        ShapeDrawer.line(
                            last.x * 8.0f, last.y * 8.0f,
                            p.x * 8.0f, p.y * 8.0f);
                    }
                    last = p;
                }
                ShapeDrawer.end(sb);
            }
        }

        @Override
        public void update(float dTime)
        {
            super.update(dTime);
        }
    }

    public static final float DEFAULT_SPEED = 2.0f;

    /**
     * Path state: lastTarget is the index most recently reached, curTarget the index being
     * approached, and forward the walking direction through keyPoints.
     */
    private int lastTarget = 0;
    private int curTarget = 0;
    private boolean forward = true;
    private final Timer stopTimer = new Timer(0.5f);

    public MovingPlatform(MovingPlatformData d)
    {
        super(d, null);
        this.d.setTriggerable(this);
        // Before any pause has been triggered, update tests stopTimer.isFinished() first, so the
        // timer's starting state decides whether the first update moves the platform or waits.
        stopTimer.setToZero();

        switch (d.style) {
        case Plain:
            setRepresentation(new PlainMovingPlatformRepresentation());
            break;
        case Cave:
            setRepresentation(new CaveMovingPlatformRepresentation());
            break;
        default:
            break;
        }

        // Box fixture of the platform's full size, centred on the body with a zero offset, in the
        // Solid category, listing the Hero, Wisp, Chunk and Boomerang categories and tagged with
        // GroundUserData.
        Box2DUtils.createPolygonFixture(
            body, d.size, new Vector2(),
            80.0f, 1.0f,
            FC.Solid,
            new FC[] { FC.Hero, FC.Wisp,
                FC.Chunk, FC.Boomerang },
            false, new GroundUserData() {}
        );
    }

    @Override
    public void move_(float dx, float dy)
    {
        super.move_(dx, dy);
        // Key points are stored in world coordinates, so moving the platform must shift the whole
        // path too; otherwise it would drive back to the old points.
        for (Vector2 p : d.keyPoints) {
            p.add(dx, dy);
        }
    }

    @Override
    protected Body createBody(Vector2 position)
    {
        // A kinematic body ignores gravity and forces and moves only by the velocity set on it,
        // which is how update drives it.
        return Box2DUtils.createBody(
            position, BodyDef.BodyType.KinematicBody, 0.0f, true);
    }

    @Override
    public boolean isDead() {
        return false;
    }

    /**
     * Two-point rail along the platform's top edge. For position (5,3) and size (4,1) the points
     * are (3,3.5) and (7,3.5).
     */
    public RailManager.RailCandidate createRC()
    {
        List<Vector2> l = new LinkedList<Vector2>();
        float leftX = d.position.x - d.size.x / 2.0f;
        float leftY = d.position.y;
        float leftTop = leftY + d.size.y / 2.0f;
        l.add(new Vector2(leftX, leftTop));
        float rightX = d.position.x + d.size.x / 2.0f;
        float rightY = d.position.y;
        float rightTop = rightY + d.size.y / 2.0f;
        l.add(new Vector2(rightX, rightTop));

        return SL.get(RailManager.class)
            .new RailCandidate(l, body, d.position, true, true,
                               Rail.Surface.Grass, null, null);
    }

    @Override
    public void update(float dTime)
    {
        super.update(dTime);

        // Box2D keeps moving a kinematic body at its last velocity, so every branch that should
        // hold still sets the velocity to zero explicitly.
        if (d.active) {
            if (stopTimer.isFinished()) {
                Vector2 position = body.getPosition();
                Vector2 cur = d.keyPoints[curTarget];
                // A target counts as reached when each coordinate is within 0.01 of the body
                // position. The next update then starts heading for the new target.
                if (cur.epsilonEquals(position, 0.01f)) {
                    // we have reached the current target
                    lastTarget = curTarget;
                    // With three key points and starting at index 0, the targets go 0, 1, 2, then
                    // 1, 0, then 1 again. stopTimer restarts only when the direction flips, at
                    // index 2 and at index 0.
                    if (forward) {
                        if (curTarget + 1 == d.keyPoints.length) {
                            curTarget--;
                            forward = false;
                            stopTimer.reset();
                        }
                        else {
                            curTarget++;
                        }
                    }
                    else {
                        if (curTarget == 0) {
                            curTarget++;
                            forward = true;
                            stopTimer.reset();
                        }
                        else {
                            curTarget--;
                        }
                    }
                }
                else {
                    // isLast means curTarget is the end of the current sweep. isFirst means the
                    // platform has just left the start of the sweep, index 0 going forward or the
                    // last index going back.
                    boolean isLast =
                        forward && curTarget + 1 == d.keyPoints.length ||
                        !forward && curTarget == 0;
                    boolean isFirst =
                        forward && curTarget == 1 ||
                        !forward && curTarget + 2 == d.keyPoints.length;

                    float curSpeed = d.speed;
                    float distToNext = cur.dst(position);
                    float distFromLast = position
                        .dst(d.keyPoints[lastTarget]);
                    // Within 1 unit of either end, the speed scales with the distance and stays
                    // between 0.2 and d.speed. With speed 2, a distance of 0.25 gives 0.5, and a
                    // distance of 0.05 gives 0.1, raised to 0.2. The slow-down before the end
                    // point takes priority over the speed-up after the start point.
                    if (isLast && distToNext < 1.0f) {
                        curSpeed = Math.max(0.2f, Math.min(
                            d.speed, d.speed * distToNext / 1.0f));
                    }
                    else if (isFirst && distFromLast < 1.0f) {
                        curSpeed = Math.max(0.2f, Math.min(
                            d.speed, d.speed * distFromLast / 1.0f));
                    }
                    // The target point and the chosen speed are handed to
                    // Box2DUtils.moveByVelocity on each update where a target has not been
                    // reached.
                    Box2DUtils.moveByVelocity(body, cur, curSpeed);
                }
            }
            else {
                // While paused at an end of the path, only the timer advances and the body is held
                // still.
                stopTimer.update(dTime);
                body.setLinearVelocity(0.0f, 0.0f);
            }
        }
        else {
            body.setLinearVelocity(0.0f, 0.0f);
        }
    }

    @Override
    public void trigger(ITrigger.TriggerState ts)
    {
        // On and Off set the active flag directly; any other trigger state toggles it.
        if (ts == ITrigger.TriggerState.On) {
            d.active = true;
        }
        else if (ts == ITrigger.TriggerState.Off) {
            d.active = false;
        }
        else {
            d.active = !d.active;
        }
    }
}
