/*
 * Spiker variant whose movement speed rises and falls over time, which hides for a fixed 2, and
 * which breaks into five textured chunks plus a particle effect when it explodes. Each instance
 * keeps an accumulator that starts at a random value. update advances it and calculateSpeed reads
 * it. The inner representation checks the inherited state machine each frame to pick its
 * animation.
 */
package entities.enemies;

import com.badlogic.gdx.math.Vector2;

import entities.chunks.CircularChunk;
import entities.factories.EntityAssembler;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import servicelocator.SL;

import utils.MathUtils;
import utils.TextureLoader;

public class Spiker2 extends Spiker {
    private float accumulator = 0.0f;

    public Spiker2(Spiker2Data data){
        super(data);
        // A random start phase keeps Spiker2 instances created at the same moment from speeding up
        // and slowing down in step.
        this.accumulator = MathUtils.randomFloat(100.0f);
        this.setRepresentation(new Spiker2Representation());
    }

    @Override
    public void update(float dTime){
        super.update(dTime);
        this.accumulator += dTime;
    }

    protected void explode(float explodeDir){
        Vector2 vel = new Vector2(this.body.getLinearVelocity());
        // Chunk sprite by index: i 0-1 use spiker2Chunk1, i 2-3 spiker2Chunk3 and i 4
        // spiker2Chunk2. Each chunk flies within one radian of explodeDir, adding 0 to 20 on top
        // of the body's current velocity.
        for(int i = 0; i < 5; i++){
            Vector2 pos = MathUtils.offsetVector2(this.d.position,0,0);
            float dir = explodeDir + MathUtils.randomFloat(-1.f,1.f);
            float speed = MathUtils.randomFloat(0,20.f);
            Vector2 sVel = MathUtils.offsetVector2(vel,
                    speed * (float)Math.cos(dir),
                    speed * (float)Math.sin(dir)
            );
            String ind = "spiker2Chunk1";
            if(i > 3){
                ind = "spiker2Chunk2";
            }
            else if(i > 1){
                ind = "spiker2Chunk3";
            }
            SL.get(EntityAssembler.class).assemble(new CircularChunk.CircularChunkData(
                    pos,
                    sVel,
                    2.f,
                    TextureLoader.loadPacked("entities",ind),
                    0.2f,
                    dir,
                    MathUtils.randomFloat(-0.05f,0.05f)
            ));
        }
        SL.get(ParticleManager.class).add("spiker2Explode1",this.d.position.x,this.d.position.y);
    }

    @Override
    protected float calculateSpeed(){
        // Oscillates between 1.1 and 1.9 around 1.5, with a period of 2π/5 ≈ 1.26 accumulator
        // units; e.g. at accumulator 0.314, sin(1.57) ≈ 1 gives 1.9.
        return (float)Math.sin(this.accumulator * 5.f) / 2.5f + 1.5f;
    }

    @Override
    protected float getHideTime(){
        return 2.f;
    }

    public static class Spiker2Data extends Spiker.SpikerData{
        public Spiker2Data(@Element(name = "position")Vector2 position,
                           @Attribute(name = "facingRight") boolean facingRight,
                           @Attribute(name = "sid") long sid){
            super(position,facingRight,sid);
        }
    }

    private class Spiker2Representation extends SpikerRepresentation{
        private Spiker2Representation(){
            super();
        }

        @Override
        public void update(float dTime){
            // The armed state and any other non-hiding state both show spiker2Armed, so only
            // hiding changes the sprite.
            if(Spiker2.this.sm.isActive("armed")){
                this.animator.set("spiker2Armed");
            }
            else if(Spiker2.this.sm.isActive("hiding")){
                this.animator.set("spiker2Hiding");
            }
            else{
                this.animator.set("spiker2Armed");
            }
        }
    }
}
