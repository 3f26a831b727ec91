package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import rail.Rail;
import rail.RailManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.CondUtils;
import utils.DFM;
import utils.Direction4;
import utils.Direction4Utils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.ShapeDrawer;
import utils.StaticVisualArea;
import utils.TextureLoader;
import utils.Timer;

/**
 * Line of moving cloud platforms with a stone rail surface.
 */
public class MovingCloudLine extends Entity<MovingCloudLine.MovingCloudLineData> {

    /**
     * Half of WIDTH sets how far a cloud's rail reaches each side of its centre. Each side then
     * gets another 0.3, so the rail spans 2.6 units in all.
     */
    public static float WIDTH = 2;
    /**
     * Half of HEIGHT lifts both the rail and the particle effect from a cloud's centre up to its
     * top.
     */
    public static float HEIGHT = 1;

    /**
     * This class owns the clouds. update adds and removes them, drawing reads them, and destroy
     * frees their bodies.
     */
    private final List<Cloud> clouds = new ArrayList<>();
    /**
     * The timer is built with data.spacing, so a new cloud spawns once per spacing of update time.
     */
    private final Timer cloudSpawnTimer;

    /**
     * Steps run in this order: the representation, then the two end sensors and their contact
     * handlers, then the warm-up spawning, and last a circle fixture on the line's own body.
     */
    public MovingCloudLine(MovingCloudLineData data) {
        super(data, null);
        cloudSpawnTimer = new Timer(data.spacing, true);
        setRepresentation(new MovingCloudLineRepresentation());
        // A vertical line gets a sensor 2.5 wide and 0.3 tall, and a horizontal line gets 0.3 wide
        // and 2.5 tall. Either way the sensor lies across the path, not along it.
        float sensorWidth = CondUtils.oneOf(data.direction, new Direction4[] { Direction4.Down, Direction4.Up }) ? 2.5f : 0.3f;
        float sensorHeight = CondUtils.oneOf(data.direction, new Direction4[] { Direction4.Right, Direction4.Left }) ? 2.5f : 0.3f;
        // The body sits at data.position, so a zero offset puts this sensor on the start point.
        Fixture sensorStart = Box2DUtils.createPolygonFixture( //
                body, sensorWidth, sensorHeight, //
                new Vector2(), 1f, 1f, FC.Enemy, new FC[] { FC.Hero }, true, this);
        // The body is at data.position, so the offset end minus position places this sensor on the
        // end point.
        Fixture sensorEnd = Box2DUtils.createPolygonFixture( //
                body, sensorWidth, sensorHeight, //
                new Vector2(data.end.x - data.position.x, data.end.y - data.position.y), //
                1f, 1f, FC.Enemy, new FC[] { FC.Hero }, true, this);

        // On first contact, anything that implements IHitCB and can be hit is struck with strength
        // 15, from a point at the line's start.
        SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(sensorStart, IHitCB.class) {
            @Override
            public void onBegin(Contact c, Fixture a, Fixture b, IHitCB e) {
                super.onBegin(c, a, b, e);
                if (e.canBeHit())
                    e.hit(new Vector2(data.position), 15f);
            }

            @Override
            public boolean removeMe() {
                // Returning false keeps the handler registered for as long as the listener runs.
                return false;
            }
        });
        // This mirrors the start handler, but the hit comes from data.end.
        SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(sensorEnd, IHitCB.class) {
            @Override
            public void onBegin(Contact c, Fixture a, Fixture b, IHitCB e) {
                super.onBegin(c, a, b, e);
                if (e.canBeHit())
                    e.hit(new Vector2(data.end), 15f);

            }

            @Override
            public boolean removeMe() {
                return false;
            }
        });

        // Create some clouds in advance, to start the simulation rather with full line than an empty one.
        for (int i = 0; i < 100; i++) {
            // The world is not stepped here, so the loop moves the clouds itself. 100 steps of 0.4
            // cover 40 seconds of spawning. With speed 2, each step moves every cloud 0.8 units.
            float dTime = 0.4f;
            // update spawns clouds as the timer runs out, and drops any cloud whose previous move
            // took it past its goal.
            update(dTime);
            for (Cloud cl : clouds) {
                Vector2 p = cl.body.getPosition();
                // The cos and sin of the direction's rotation give a unit step along the line,
                // scaled by speed times dTime.
                cl.body.setTransform(p.x + (float)Math.cos(Direction4Utils.getRotationFromDirection(data.direction)) * data.speed * dTime,
                                     p.y + (float)Math.sin(Direction4Utils.getRotationFromDirection(data.direction)) * data.speed * dTime,
                                     0);
            }
        }

        // This adds a radius-1 Chunk sensor at the body centre, with an empty collision list.
        Box2DUtils.createCircleFixture(body, 1f, 0, 0, FC.Chunk, new FC[] {}, true, this);
    }

    @Override
    public void destroy(boolean silent) {
        // Each cloud's body is created by this class, so it is destroyed here as well as the
        // line's own body.
        super.destroy(silent);
        for (Cloud cl : clouds)
            SL.get(Simulator.class).destroyBody(cl.body, silent);
    }

    @Override
    protected Body createBody(Vector2 position) {
        // A kinematic body does not fall or react to forces, which keeps the sensors fixed at the
        // ends.
        return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody, 0f, true);
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
        cloudSpawnTimer.update(dTime);

        if (cloudSpawnTimer.isFinished()) {
            // A new cloud starts at the line's start and takes the end as its goal.
            clouds.add(new Cloud(d.direction, d.position, d.end));
            cloudSpawnTimer.reset();
        }
        // s and i are decreased together after each removal. Without that, the element that slides
        // into slot i would be skipped, and the loop would read past the shortened list.
        int s = clouds.size();
        for (int i = 0; i < s; i++) {
            Cloud c = clouds.get(i);
            // RailManager removes a dead cloud's rail, and with it a fixture of the body, before
            // the entities update, so the body is destroyed one update after the cloud died.
            if (c.isDead) {
                SL.get(Simulator.class).destroyBody(c.body, true);
                clouds.remove(i);
                i--;
                s--;
            } else {
                c.update(dTime);
            }
        }
    }

    @Override
    public boolean isDead() {
        // The line itself stays until destroy is called. Only its clouds come and go.
        return false;
    }

    @Override
    public int getZ() {
        // A depth of 10 is fixed for every line.
        return 10;
    }

    /**
     * Each cloud has its own kinematic body, its own particle effect, and a stone rail that rides
     * on that body.
     */
    private class Cloud {
        private final Body body;
        private final ParticleEffect pe;
        private boolean isDead = false;
        private final Vector2 goal;

        public Cloud(Direction4 direction, Vector2 start, Vector2 goal) {
            // The goal is copied, so later changes to the caller's vector do not move this cloud's
            // finish point.
            this.goal = new Vector2(goal);
            this.body = Box2DUtils.createBody(start, BodyDef.BodyType.KinematicBody, 0f, true);
            Vector2 vel = new Vector2();

            // The velocity is set once, along a single axis, from the line's direction. The
            // direction argument is not used. If the end is off-axis, the cloud moves only along
            // the main axis.
            switch (d.direction) {
                case Up:
                    vel.y = d.speed;
                    break;
                case Right:
                    vel.x = d.speed;
                    break;
                case Down:
                    vel.y = -d.speed;
                    break;
                case Left:
                    vel.x = -d.speed;
                    break;
            }
            // Kinematic bodies keep this velocity until told otherwise, so the cloud moves on its
            // own whenever the world steps.
            body.setLinearVelocity(vel);

            // The particle effect and the rail candidate both poll isDead, so setting that flag is
            // what removes them. The cloud body itself is destroyed in the update after the cloud
            // reaches its goal, or in destroy().
            pe = SL.get(ParticleManager.class).add("movingCloud1", start.x, start.y, new ParticleManager.RemoveChecker() {
                @Override
                public boolean shouldRemove() {
                    return Cloud.this.isDead;
                }
            });

            List<Vector2> l = new LinkedList<>();
            // The rail's two points sit at the cloud's top edge, 1.3 units left and right of its
            // centre when WIDTH is 2.
            l.add(new Vector2(body.getPosition().x - WIDTH / 2 - 0.3f, body.getPosition().y + HEIGHT / 2));
            l.add(new Vector2(body.getPosition().x + WIDTH / 2 + 0.3f, body.getPosition().y + HEIGHT / 2));
            SL.get(RailManager.class).addLateCandidate(SL.get(RailManager.class).new RailCandidate(l, body, body.getPosition(), true,
                    true, Rail.Surface.Stone, new RailManager.IRemoveCallback() {
                        @Override
                        public boolean shouldBeRemoved() {
                            return Cloud.this.isDead;
                        }
                    }, null));
        }

        /**
         * Each frame this moves the particle effect onto the body and checks whether the cloud has
         * passed its goal.
         */
        public void update(float dTime) {
            Vector2 position = body.getPosition();
            // World units are scaled by 8, the same factor the debug line uses. The y value is
            // lifted to the cloud's top and then shifted down by 3.
            pe.setPosition(position.x * 8, (position.y + HEIGHT / 2) * 8 - 3);

            // Only the coordinate on the axis of travel is compared with the goal, so a cloud dies
            // as soon as it crosses the goal's line on that axis.
            switch (d.direction) {
                case Up:
                    if (position.y > goal.y)
                        isDead = true;
                    break;
                case Right:
                    if (position.x > goal.x)
                        isDead = true;
                    break;
                case Down:
                    if (position.y < goal.y)
                        isDead = true;
                    break;
                case Left:
                    if (position.x < goal.x)
                        isDead = true;
                    break;
            }
        }
    }

    /**
     * Data carrier directly used by the XML parser.
     */
    public static class MovingCloudLineData extends EntityData {

        @Element
        private final Vector2 end;
        /**
         * The direction is not read from XML. The constructor derives it from position and end.
         */
        private final Direction4 direction;
        @Attribute
        private final float speed;
        @Attribute
        private final float spacing;

        public MovingCloudLineData(@Element(name = "position") Vector2 position, @Element(name = "end") Vector2 end,
                @Attribute(name = "sid") long sid, @Attribute(name = "speed") float speed, @Attribute(name = "spacing") float spacing) {
            super(position, sid);
            this.end = end;
            // atan2 gives the angle from start to end in radians, which is then discretized into a
            // Direction4. For example, start (0,0) and end (10,1) give about 0.0997.
            this.direction = Direction4Utils
                    .discretizeDirection((float) Math.atan2(end.y - position.y, end.x - position.x));
            this.speed = speed;
            this.spacing = spacing;
        }
    }

    private class MovingCloudLineRepresentation extends Representation {

        private final TextureRegion main = TextureLoader.loadPacked("entities", "movingCloud");
        private final TextureRegion base = TextureLoader.loadPacked("entities", "movingCloudBase");
        private final TextureRegion glow = TextureLoader.loadPacked("entities", "movingCloudGlow");
        private float glowAccum = 0f;

        public MovingCloudLineRepresentation() {
            // The visible area is 3 wide across the line and 99999 along it, so clouds anywhere on
            // a long line stay drawable.
            visualArea = new StaticVisualArea(d.position,
                    d.direction == Direction4.Down || d.direction == Direction4.Up ? 3f : 99999f,
                    d.direction == Direction4.Down || d.direction == Direction4.Up ? 99999f : 3f);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
            // Only the cloud sprites are drawn here. The bases and glows at the ends are drawn in
            // drawFront.
            for (Cloud cl : clouds) {
                Vector2 pos = cl.body.getPosition();
                DrawUtils.draw(sb, main, getPP(pos.x, -11), getPP(pos.y, -6));
            }
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);
            // The glow length swings between 6 and 8, with a phase that advances 80 radians per
            // second of glowAccum.
            float glowSize = 7 + (float) Math.cos(glowAccum * 80) * 1f;
            // The start glow is pushed half its length in the direction of travel, so it stretches
            // out from the base.
            DrawUtils.drawStretched(sb, glow, getPP(d.position.x, 0)
                    + (float) Math.cos(Direction4Utils.getRotationFromDirection(d.direction)) * glowSize / 2,
                    getPP(d.position.y, 0) + (float) Math.sin(Direction4Utils.getRotationFromDirection(d.direction)) * glowSize / 2,
                    glow.getRegionWidth(), glowSize,
                    Direction4Utils.getRotationFromDirection(d.direction) - (float) Math.PI / 2);
            DrawUtils.draw(sb, base, getPP(d.position.x, 0), getPP(d.position.y, 0),
                    Direction4Utils.getRotationFromDirection(d.direction) - (float) Math.PI / 2);

            // The end glow is offset against the direction of travel by half the region's height.
            // It is rotated the other way from the start glow, and drawn with the true and false
            // flags.
            DrawUtils.drawStretched(sb, glow,
                    getPP(d.end.x, 0) + (float) Math.cos(Direction4Utils.getRotationFromDirection(d.direction) + (float) Math.PI)
                            * glow.getRegionHeight() / 2,
                    getPP(d.end.y, 0) + (float) Math.sin(Direction4Utils.getRotationFromDirection(d.direction) + (float) Math.PI)
                            * glow.getRegionHeight() / 2,
                    glow.getRegionWidth(), glowSize, Direction4Utils.getRotationFromDirection(d.direction) + (float) Math.PI / 2, true,
                    false);
            DrawUtils.draw(sb, base, getPP(d.end.x, 0), getPP(d.end.y, 0),
                    Direction4Utils.getRotationFromDirection(d.direction) + (float) Math.PI / 2, true, false);

            // When the "movingPlatforms" debug flag is active, a red line is drawn from start to
            // end, scaled by 8 into drawing coordinates.
            if (DFM.isActive("movingPlatforms")) {
                ShapeDrawer.begin(c.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.RED);
                ShapeDrawer.line(8 * d.position.x, 8 * d.position.y, 8 * d.end.x, d.end.y * 8);
                ShapeDrawer.end(sb);
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            // glowAccum drives the pulse in drawFront.
            glowAccum += dTime;
        }
    }

}
