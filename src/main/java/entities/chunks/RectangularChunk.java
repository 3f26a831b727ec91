/*
 * Rectangular debris chunk. The constructor builds a box fixture of the data's width and height
 * with a fixed set of FC entries, gives the body a small random spin and the data's launch
 * velocity, and attaches a representation. That representation draws the texture at the entity's
 * position, rotated with the body. It has no depth or front-pass options, and it fades by the same
 * lifetime rule as the circular chunk.
 */
package entities.chunks;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;
import utils.TextureLoader;

public class RectangularChunk extends Chunk<RectangularChunk.RectangularChunkData> {

    public static class RectangularChunkData extends ChunkData {
        private final Vector2 velocity = new Vector2();
        private final TextureRegion tr;
        private final float width;
        private final float height;
        private final float friction;
        private final float density;

        /**
         * This form loads the region from the packed "entities" textures by id, while the next one
         * takes a ready region. In both, velocity is copied rather than kept.
         */
        public RectangularChunkData(Vector2 position, Vector2 velocity, float ttl, String id, float width, float height, float friction, float density) {
            super(position, ttl);
            this.velocity.set(velocity);
            this.tr = TextureLoader.loadPacked("entities", id);
            this.width = width;
            this.height = height;
            this.friction = friction;
            this.density = density;
        }
        public RectangularChunkData(Vector2 position, Vector2 velocity, float ttl, TextureRegion tr, float width, float height, float friction, float density) {
            super(position, ttl);
            this.velocity.set(velocity);
            this.tr = tr;
            this.width = width;
            this.height = height;
            this.friction = friction;
            this.density = density;
        }
    }
    public RectangularChunk(RectangularChunkData data) {
        super(data);
        Box2DUtils.createPolygonFixture(this.body, data.width, data.height, new Vector2(), data.density, data.friction, FC.Chunk,
                new FC[] { FC.Solid, FC.Chunk, FC.Enemy, FC.Fluid,
                        FC.Neutral },
                false,
                this
                );
        // A random spin in [-0.3, 0.3] so each chunk tumbles differently. It is applied after the
        // fixture so the body already has inertia.
        this.body.applyAngularImpulse(MathUtils.random(-0.3f, 0.3f), true);
        this.body.setLinearVelocity(data.velocity.x, data.velocity.y);
        setRepresentation(new CCRepresentation(data.width, data.height));
    }

    public class CCRepresentation extends Representation {
        public CCRepresentation( float width, float height) {
            // The visual area tracks the live position and matches the physical width and height
            // exactly, without the circular chunk's 4x radius area.
            this.visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return RectangularChunk.this.d.position.y;
                }

                @Override
                public float getX() {
                    return RectangularChunk.this.d.position.x;
                }
            }, width, height);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
            // While the timer's time is below 1, alpha follows it clamped at 0, and white is
            // restored after drawing.
            if (RectangularChunk.this.ttl.time < 1) {
                sb.setColor(1, 1, 1, Math.max(0, RectangularChunk.this.ttl.time));
            }
            DrawUtils.draw(sb, RectangularChunk.this.d.tr, getPP(RectangularChunk.this.d.position.x, 0), getPP(RectangularChunk.this.d.position.y, 0), body.getAngle());
            if (RectangularChunk.this.ttl.time < 1) {
                sb.setColor(Color.WHITE);
            }
        }
    }
}
