/*
 * Base for short-lived physics debris. Each chunk gets a dynamic Box2D body and advances a
 * lifetime timer, built from its data's ttl, on every update. It reports itself dead once that
 * timer finishes. As an ISwimmer it copies a fluid's damping onto the body on entering and clears
 * it to zero on leaving.
 */
package entities.chunks;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;
import entities.fluids.Fluid;
import entities.fluids.ISwimmer;

import utils.Box2DUtils;
import utils.Timer;

public abstract class Chunk<Data extends Chunk.ChunkData> extends Entity<Data> implements ISwimmer {
    private Fluid fluid = null;
    protected final Timer ttl;
    public Chunk(Data data)  {
        super(data, null );
        this.ttl = new Timer(data.ttl);
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 1f, false);
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
        this.ttl.update(dTime);
    }

    @Override
    public boolean isDead() {
        return ttl.isFinished();
    }

    public Body getBody() {
        return body;
    }

    public Fluid<?> getFluid() {
        return this.fluid;
    }

    @Override
    public void setFluid(Fluid<?> fluid) {
        // Damping is applied only when a body exists, but the fluid is stored either way; passing
        // null resets both linear and angular damping to 0.
        if (this.body != null) {
            if (fluid != null) {
                this.body.setLinearDamping(fluid.getLinearDampening());
                this.body.setAngularDamping(fluid.getAngularDampening());
            } else {
                this.body.setLinearDamping(0.0f);
                this.body.setAngularDamping(0.0f);
            }
        }
        this.fluid = fluid;
    }


    public abstract static class ChunkData extends EntityData {
        protected final float ttl;

        public ChunkData(Vector2 position, float ttl) {
            super(position, -1L);
            this.ttl = ttl;
        }

    }
}
