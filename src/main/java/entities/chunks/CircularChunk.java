/*
 * Circular debris chunk whose data object carries everything needed to build and draw it. The
 * constructor turns that data into a circle fixture, a starting angle, a spin and a launch
 * velocity, then attaches a representation that draws the texture at the entity's position. A
 * MoveZ mode makes the drawn size grow or shrink over time, and a drawFront flag picks whether the
 * chunk is drawn in the normal pass or the front pass. The lifetime timer from Chunk also drives a
 * fade in the draw code.
 */
package entities.chunks;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;
import utils.TextureLoader;

public class CircularChunk extends Chunk<CircularChunk.CircularChunkData> {
    private final Fixture fixture;
    public CircularChunk(CircularChunkData data) {
        super(data);
        // The fixture is attached to the body the superclass already made, so this must come after
        // super. The angular impulse below also depends on the rotational inertia this fixture's
        // density gives the body.
        this.fixture = Box2DUtils.createCircleFixture(this.body, data.radius, data.density, data.friction, FC.Chunk, data.fc, false, this);
        fixture.setRestitution(data.restitution);
        // Keeps the current position and only sets the starting angle to rot.
        this.body.setTransform(body.getPosition(), data.rot);
        this.body.applyAngularImpulse(data.angularImpulse, true);
        this.body.setLinearVelocity(data.velocity.x, data.velocity.y);
        setRepresentation(new CCRepresentation(data.radius));
    }
    public Fixture getFixture() {
        return this.fixture;
    }

    /**
     * Scale applied to the texture when moveZ is not Stay; it starts at 1 and changes only in
     * update.
     */
    private float sizeMultiplier = 1;

    public static enum MoveZ { Stay, ComeToFront, GoBack }

    @Override
    public void update(float dTime) {
        super.update(dTime);
        // ComeToFront grows the scale by dTime per update until it reaches 3, and GoBack shrinks
        // it by dTime/3 until 0.3. The bound is checked before each step, so the last step may
        // overshoot slightly. Starting from 1, growing takes about 2 units of accumulated dTime,
        // and shrinking takes about 2.1 (0.7 × 3).
        if (this.d.moveZ == MoveZ.ComeToFront) {
            if (this.sizeMultiplier < 3) this.sizeMultiplier += dTime;
        } else if (this.d.moveZ == MoveZ.GoBack) {
            if (this.sizeMultiplier > 3/10f) this.sizeMultiplier -= dTime / 3f;
        }
    }

    public static class CircularChunkData extends ChunkData {
        /**
         * Filled with set, so the caller's Vector2 is copied rather than kept.
         */
        private final Vector2 velocity = new Vector2();
        private final TextureRegion tr;
        private final float radius;
        /**
         * Passed to createCircleFixture after FC.Chunk. Every constructor except the one taking fc
         * fills in the same five-entry default.
         */
        private final FC[] fc;
        private final float rot;
        private final boolean drawFront;
        public final float restitution;
        private final float density;
        private final boolean flipX;
        private final float friction;
        private final MoveZ moveZ;
        private final float angularImpulse;

        public CircularChunkData(Vector2 position, Vector2 velocity, float ttl, String id, float radius, float density, float friction, boolean flipX) {
            super(position, ttl);
            this.velocity.set(velocity);
            this.tr = TextureLoader.loadPacked("entities", id);
            this.radius = radius;
            this.fc = new FC[] { FC.Solid, FC.Chunk, FC.Enemy, FC.Fluid,
                    FC.Neutral };
            this.rot = 0;
            this.drawFront = false;
            this.restitution = 0;
            this.density = density;
            this.flipX = flipX;
            this.friction = friction;
            this.moveZ = MoveZ.Stay;
            this.angularImpulse = 0;
        }

        /**
         * The only constructor that sets fc, drawFront, restitution and moveZ; the fc array is
         * stored as given.
         */
        public CircularChunkData(Vector2 position, Vector2 velocity, float ttl, String id, float radius, FC[] fc, float rot, boolean drawFront,
                float restitution, MoveZ moveZ) {
            super(position, ttl);
            this.velocity.set(velocity);
            this.tr = TextureLoader.loadPacked("entities", id);
            this.radius = radius;
            this.fc = fc;
            this.rot = rot;
            this.drawFront = drawFront;
            this.restitution = restitution;
            this.density = 1;
            this.flipX = false;
            this.friction = 1;
            this.moveZ = moveZ;
            this.angularImpulse = 0;
        }

        public CircularChunkData(Vector2 position, Vector2 velocity, float ttl, String id, float radius) {
            super(position, ttl);
            this.velocity.set(velocity);
            this.fc = new FC[] { FC.Solid, FC.Chunk, FC.Enemy, FC.Fluid,
                    FC.Neutral };
            this.tr = TextureLoader.loadPacked("entities", id);
            this.radius = radius;
            this.rot = 0;
            this.drawFront = false;
            this.restitution = 0;
            this.density = 1;
            this.flipX = false;
            this.friction = 1;
            this.moveZ = MoveZ.Stay;
            this.angularImpulse = 0;
        }
        public CircularChunkData(Vector2 position, Vector2 velocity, float ttl, TextureRegion tr, float radius) {
            super(position, ttl);
            this.velocity.set(velocity);
            this.tr = tr;
            this.radius = radius;
            this.fc = new FC[] { FC.Solid, FC.Chunk, FC.Enemy, FC.Fluid,
                    FC.Neutral };
            this.rot = 0;
            this.drawFront = false;
            this.restitution = 0;
            this.density = 1;
            this.flipX = false;
            this.friction = 1;
            this.moveZ = MoveZ.Stay;
            this.angularImpulse = 0;
        }

        /**
         * The only constructor that supplies a starting angular impulse; it also takes a starting
         * angle.
         */
        public CircularChunkData(Vector2 position, Vector2 velocity, float ttl, TextureRegion tr, float radius, float rot, float angularImpulse) {
            super(position, ttl);
            this.velocity.set(velocity);
            this.tr = tr;
            this.radius = radius;
            this.fc = new FC[] { FC.Solid, FC.Chunk, FC.Enemy, FC.Fluid, FC.Neutral };
            this.rot = rot;
            this.drawFront = false;
            this.restitution = 0;
            this.density = 1;
            this.flipX = false;
            this.friction = 1;
            this.moveZ = MoveZ.Stay;
            this.angularImpulse = angularImpulse;
        }
    }
    public class CCRepresentation extends Representation {
        public CCRepresentation(float radius) {
            // The visual area reads the entity's live position through the callback, so it follows
            // the chunk without extra updates. It is radius*4 wide and high, e.g. radius 0.5 gives
            // a 2 by 2 area.
            this.visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return CircularChunk.this.d.position.y;
                }

                @Override
                public float getX() {
                    return CircularChunk.this.d.position.x;
                }
            }, radius*4f, radius*4f);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
            // draw and drawFront test the flag in opposite ways, so each chunk is drawn in exactly
            // one of the two passes.
            if (!CircularChunk.this.d.drawFront) {
                draw(sb);
            }
        }

        private void draw(SpriteBatch sb) {
            // While the timer's time is below 1, alpha is set to that value clamped at 0, e.g.
            // 0.25 draws at a quarter opacity. The batch colour is set back to white afterwards so
            // later sprites are unaffected.
            if (CircularChunk.this.ttl.time < 1) {
                sb.setColor(1, 1, 1, Math.max(0, CircularChunk.this.ttl.time));
            }
            // Stay draws the texture at its natural size, and the other modes stretch it by
            // sizeMultiplier, e.g. a 32×16 region at 1.5 is drawn 48×24. Both rotate it by the
            // body's angle.
            if (CircularChunk.this.d.moveZ == MoveZ.Stay) {
                DrawUtils.draw(sb, CircularChunk.this.d.tr, getPP(CircularChunk.this.d.position.x, 0), getPP(CircularChunk.this.d.position.y, 0), body.getAngle(), CircularChunk.this.d.flipX, false);
            } else {
                DrawUtils.drawStretched(sb, CircularChunk.this.d.tr,
                        getPP(CircularChunk.this.d.position.x, 0),
                        getPP(CircularChunk.this.d.position.y, 0),
                        CircularChunk.this.d.tr.getRegionWidth() * sizeMultiplier,
                        (CircularChunk.this.d.tr.getRegionHeight() * sizeMultiplier),
                        body.getAngle(),
                        CircularChunk.this.d.flipX,
                        false);
            }
            if (CircularChunk.this.ttl.time < 1) {
                sb.setColor(Color.WHITE);
            }
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);
            if (CircularChunk.this.d.drawFront) {
                draw(sb);
            }
        }
    }

}
