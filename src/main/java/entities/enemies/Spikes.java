/*
 * Static hazard laid along a line segment from start to end. A chain fixture on a static body
 * follows the segment, and a contact handler registered with the simulator hits the hero when it
 * comes down onto it. SpikesData sets the entity position to the segment midpoint and gives a
 * facing direction perpendicular to the segment. The constructor uses that facing to push the
 * collision line half a unit outward, and the representation uses it to place and rotate each
 * spike sprite.
 */
package entities.enemies;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.IHitCB;
import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.CondUtils;
import utils.Direction8;
import utils.Direction8Utils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class Spikes extends Entity<Spikes.SpikesData> {

    public Spikes(Spikes.SpikesData data){
        super(data,null);
        this.setRepresentation(new SpikesRepresentation());

        float offsetX = 0;
        float offsetY = 0;

        // Moves the collision line half a unit toward the side the spikes point; the up and down
        // diagonals take the plain up or down offset.
        switch(data.facingDir){
            case Up:
            case UpRight:
            case UpLeft:
                offsetX = 0.f; offsetY = 0.5f;
                break;
            case Right:
                offsetY = 0.f; offsetX = 0.5f;
                break;
            case DownRight:
            case Down:
            case DownLeft:
                offsetX = 0; offsetY = -0.5f;
                break;
            case Left:
                offsetY = 0.f; offsetX = -0.5f;
                break;
        }

        // Chain points are relative to the body, which sits at the midpoint; e.g. start (0,0) and
        // end (4,0) facing up give (-2,0.5) and (2,0.5).
        Fixture main = Box2DUtils.createChainFixture(
                this.body,
                new Vector2[]{
                    new Vector2(
                            this.d.start.x - this.d.position.x + offsetX,
                            this.d.start.y - this.d.position.y + offsetY),
                    new Vector2(
                            this.d.end.x - this.d.position.x + offsetX,
                            this.d.end.y - this.d.position.y + offsetY)
                },
                0,0,
                FC.Enemy,
                new FC[]{FC.Hero},
                true,
                this
        );

        // removeMe always returns false, so this handler stays on the contact listener for as long
        // as the listener keeps it.
        SL.get(Simulator.class).getContactListener().addHandler(
                new FixtureFixtureContactHandler<IHitCB>(main,IHitCB.class) {
                    @Override
                    public boolean removeMe(){
                        return false;
                    }

                    @Override
                    public void onBegin(Contact contact, Fixture mainFixture, Fixture sensorFixture, IHitCB hitCB){
                        super.onBegin(contact, mainFixture, sensorFixture, hitCB);
                        // Casts the callback's entity to Hero. Damage applies only while the hero
                        // is airborne and moving down, so standing on or rising through the spikes
                        // does nothing. The hit source is placed one unit above the hero's
                        // position.
                        Hero h = (Hero)hitCB.getEntity();
                        if(h.getVelocity().y < 0 && !h.isOnGround()) {
                            hitCB.hit(new Vector2(h.getPosition().x,h.getPosition().y + 1),5.f);
                        }
                    }
                });

    }

    @Override
    public void update(float dTime){
        super.update(dTime);
    }

    protected Body createBody(Vector2 position){
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
    }

    /**
     * Shifts start and end together with the body so the segment data matches the new position.
     */
    public void move_(float dx, float dy){
        super.move_(dx, dy);
        this.d.start.add(dx,dy);
        this.d.end.add(dx,dy);
    }

    @Override
    public boolean isDead(){
        return false;
    }

    public int getZ(){
        return 999;
    }

    public static class SpikesData extends EntityData{
        @Element
        private final Vector2 start, end;
        private final float rot;
        private final Direction8 facingDir;
        /**
         * The position element is read but never used; position is always recomputed as the
         * segment midpoint.
         */
        public SpikesData(@Element(name = "start") Vector2 start,
                          @Element(name = "end") Vector2 end,
                          @Attribute(name = "sid") long sid,
                          @Element(name = "position") Vector2 defunctPosition){
            super(new Vector2((start.x + end.x)/2.f,(start.y + end.y)/2.f),sid);
            // With assertions enabled, an exactly vertical segment is rejected.
            assert(start.x != end.x);
            this.start = start;
            this.end = end;

            // rot is the start-to-end angle, and adding π/2 turns it a quarter turn
            // counterclockwise; e.g. a flat segment drawn left to right gives π/2, which is
            // straight up.
            this.rot = (float)Math.atan2((this.end.y - this.start.y),(this.end.x - this.start.x));
            this.facingDir = Direction8Utils.discretizeDirection(this.rot + 1.5707964f);
        }
    }

    private class SpikesRepresentation extends Representation{

        private final TextureRegion[] spikes;
        private final int num;

        private final int[] indices;

        public SpikesRepresentation(){
            // Five 6 by 16 frames cut side by side from the packed spike texture.
            this.spikes = new TextureRegion[]{
                    new TextureRegion(TextureLoader.loadPacked("entities","spike"),0,0,6,16),
                    new TextureRegion(TextureLoader.loadPacked("entities","spike"),6,0,6,16),
                    new TextureRegion(TextureLoader.loadPacked("entities","spike"),12,0,6,16),
                    new TextureRegion(TextureLoader.loadPacked("entities","spike"),18,0,6,16),
                    new TextureRegion(TextureLoader.loadPacked("entities","spike"),24,0,6,16),
            };

            float x = Spikes.this.d.start.x;
            float x2  = (Spikes.this.d.end.x + x)/2.f;

            float y = Spikes.this.d.start.y;
            float y2 = (Spikes.this.d.end.y + y)/2.f;

            float w = Math.abs(Spikes.this.d.start.x - Spikes.this.d.end.x);
            // The visual area is centred on the midpoint; 3 extra units of height give flat
            // segments, whose y span is zero, room for the spikes.
            float h = Math.abs(Spikes.this.d.start.y - Spikes.this.d.end.y) + 3;
            this.visualArea = new StaticVisualArea(x2, y2, w, h);


            // Two spikes per unit of extent along the row's axis (8/4 = 2); e.g. a horizontal
            // segment 3 long gets 6 spikes, and one under half a unit gets none.
            if(Spikes.this.d.facingDir == Direction8.Left || Spikes.this.d.facingDir == Direction8.Right){
                this.num = (int)(Math.abs(Spikes.this.d.start.y - Spikes.this.d.end.y) * 8 / 4);
            }
            else{
                this.num = (int)(Math.abs(Spikes.this.d.start.x - Spikes.this.d.end.x) * 8 / 4);
            }

            indices = new int[num];

            for(int i = 0; i < num; i++){
                // Frames are picked once here with the values 5,1,1,1,1 passed to randomIndex, so
                // the pattern stays fixed for the entity's life.
                indices[i] = MathUtils.randomIndex(new Float[]{5.f,1.f,1.f,1.f,1.f});
            }
        }

        public void draw(MySpriteBatch sb, Camera camera){
            super.draw(sb,camera);

            // Spikes step outward from the centre in units of 4 using integer num/2; e.g. num 6
            // gives steps -3 to 2, so the row leans toward negative offsets.
            for(int i = 0; i < num; i++){
                if(Spikes.this.d.facingDir == Direction8.Right){
                    float px = this.getPPR(Spikes.this.d.position.x,0);
                    float py = this.getPPR(Spikes.this.d.position.y,(i - num/2)*4 + 5);
                    // Side-facing rows are stacked vertically, turned a quarter turn, and pushed 6
                    // outward from the centre x.
                    DrawUtils.draw(sb,this.spikes[indices[i]],px + 6,py - 4,-1.5707964f);
                }
                else if(Spikes.this.d.facingDir == Direction8.Left){
                    float px = this.getPPR(Spikes.this.d.position.x,0);
                    float py = this.getPPR(Spikes.this.d.position.y,(i - num/2)*4 + 5);
                    DrawUtils.draw(sb,this.spikes[indices[i]],px - 6,py - 4,1.5707964f);
                }
                else if(CondUtils.oneOf(Spikes.this.d.facingDir,new Direction8[]{Direction8.Up,Direction8.UpRight,Direction8.UpLeft})){
                    // offsetY is 2 for rising segments and -3 for falling ones; the y step follows
                    // the slope at sin(rot)*6 per spike.
                    float offsetY = Spikes.this.d.end.y > Spikes.this.d.start.y ? 2 :
                            Spikes.this.d.end.y < Spikes.this.d.start.y ? -3 : 0;

                    float px = this.getPPR(Spikes.this.d.position.x,(i - num/2)*4 - 1);
                    float py = this.getPPR(Spikes.this.d.position.y,(float)Math.sin(Spikes.this.d.rot)*6*(i - num/2) - 2 + offsetY);
                    DrawUtils.draw(sb,this.spikes[indices[i]],px,py);
                }
                else{
                    float offsetY = Spikes.this.d.end.y > Spikes.this.d.start.y ? 2 :
                                Spikes.this.d.end.y < Spikes.this.d.start.y ? -3 : 0;

                    // Downward rows reverse the x order (step -4) and turn each sprite half a turn
                    // so it points down.
                    float px = this.getPPR(Spikes.this.d.position.x,(i - num/2)*-4 - 3);
                    float py = this.getPPR(Spikes.this.d.position.y,(float)Math.sin(Spikes.this.d.rot)*6*(i - num/2) - 4 - 1 + offsetY);
                    DrawUtils.draw(sb,this.spikes[indices[i]],px,py,3.1415927f);
                }
            }
        }

        public void drawFront(MySpriteBatch sb, Camera camera){
            super.drawFront(sb,camera);
        }

        /**
         * Nothing animates here, because each spike's frame was fixed in the constructor.
         */
        public void update(float dTime){
            super.update(dTime);

        }
    }

}
