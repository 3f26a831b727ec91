/*
 * Turns the hero into a ragdoll on the first update. It spawns six physics chunks (head, body, two
 * arms and two lower limbs), each pushed away from fromPosition, joins each one to the body with a
 * revolute joint, then stops the hero's own body and turns off its gravity. On every update the
 * state keeps light 0 of Darkness just above the head chunk, or removes that light while the head
 * is in lava. It also runs a three-second dieTimer; a released jump or actionB input calls
 * setToZero on it. When the timer reports finished, the hero is flagged dead and its respawn
 * callback runs. update always returns false, and the representation carries a zero-size static
 * visual area.
 */
package entities.hero;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;

import darkness.Darkness;

import entities.Entity;
import entities.advancedWalker.AdvancedWalkerState;
import entities.chunks.CircularChunk;
import entities.chunks.RectangularChunk;
import entities.factories.EntityAssembler;
import entities.fluids.Fluid;
import entities.fluids.Lava;

import music.SoundManager;

import physics.Simulator;

import servicelocator.SL;

import utils.StaticVisualArea;
import utils.Timer;

public class HeroStateDying extends AdvancedWalkerState<Hero> {
    private final HeroRepresentation rep;
    /**
     * Counts the three seconds from the first update to respawn; it is updated only after the
     * input check, so that check takes effect in the same frame.
     */
    private final Timer dieTimer = new Timer(3f);
    /**
     * Copied with set in the constructor, so later changes to the caller's vector don't move the
     * origin the chunks fly away from.
     */
    private final Vector2 fromPosition = new Vector2();
    /**
     * Makes the spawning block run once, and switches getCenterPosition from the hero's position
     * to the head chunk.
     */
    private boolean chunksSpawned = false;
    private final DeathReason reason;
    /**
     * Null until the first update assigns it; update reads it after the spawn block, which always
     * runs first on that first call.
     */
    private CircularChunk head;
    /**
     * Scales the launch speed of the body chunk only; the head and limbs get unit-length
     * velocities.
     */
    private final float force;

    /**
     * Of these reasons, update only checks Broken, which plays the death sound.
     */
    public enum DeathReason {
        Hit, Drowned, SoulLess, Broken
    }

    public HeroStateDying(Hero h, Vector2 fromPosition, float force, DeathReason reason) {
        super(h);
        this.reason = reason;
        rep = new HeroRepresentation();
        this.fromPosition.set(fromPosition);
        this.force = force;
    }

    @Override
    public boolean update(float dTime) {
        if (!chunksSpawned) {
            if (reason == DeathReason.Broken) {
                SoundManager.playOmnipresentSound("heroDie1", 0.5f);
            }
            float friction = 0.2f;
            float bodyDensity = 1f;
            float extremitiesDensity = 0.5f;
            // Passed as the ttl of every chunk.
            float ttl = 20f;

            Vector2 position = getPosition();
            // The head spawns 0.5 above the hero and flies along the unit direction from
            // fromPosition, e.g. from (0,0) with the hero at (3,0): pos (3,0.5), vel about
            // (0.986,0.164); a zero-length direction stays zero under nor.
            Vector2 pos = new Vector2(position.x, position.y + 0.5f);
            Vector2 vel = new Vector2(pos.x - fromPosition.x, pos.y - fromPosition.y);
            vel.nor();
            // The last argument is !facingRight, so the head chunk is created differently when the
            // hero faces left.
            head = (CircularChunk) SL.get(EntityAssembler.class).assemble(
                    new CircularChunk.CircularChunkData(new Vector2(pos.x, pos.y), vel, ttl,
                            "heroHead", 0.4f, 0.5f, friction, !e.getData().facingRight));


            pos = new Vector2(position.x, position.y);
            vel = new Vector2(pos.x - fromPosition.x, pos.y - fromPosition.y);
            vel.nor();
            vel.scl(force);
            vel.add(e.getVelocity());
            // Body velocity is (unit direction times force plus the hero's velocity) doubled, e.g.
            // direction (1,0), force 5, hero velocity (2,1): (7,1) becomes (14,2).
            vel.scl(2f);
            RectangularChunk body = (RectangularChunk) SL.get(EntityAssembler.class).assemble(
                    new RectangularChunk.RectangularChunkData(new Vector2(pos.x, pos.y), vel, ttl,
                            "heroBody", 0.4f, 0.7f, friction, bodyDensity));


            // Arms start 0.4 to either side of the hero; the two lower limbs at 79's pattern below
            // start 0.2 to either side and 0.6 down, all with unit-speed velocities.
            pos = new Vector2(position.x + 0.4f, position.y);
            vel = new Vector2(pos.x - fromPosition.x, pos.y - fromPosition.y);
            vel.nor();
            RectangularChunk  rightArm = (RectangularChunk) SL.get(EntityAssembler.class).assemble(

                    new RectangularChunk.RectangularChunkData(new Vector2(pos.x, pos.y), vel, ttl,
                            "heroArm", 0.1f, 0.6f, friction, extremitiesDensity));

            pos = new Vector2(position.x - 0.4f, position.y);
            vel = new Vector2(pos.x - fromPosition.x, pos.y - fromPosition.y);
            vel.nor();
            RectangularChunk leftArm = (RectangularChunk) SL.get(EntityAssembler.class).assemble(
                    new RectangularChunk.RectangularChunkData(new Vector2(pos.x, pos.y), vel, ttl,
                            "heroArm", 0.1f, 0.6f, friction, extremitiesDensity));


            pos = new Vector2(position.x - 0.2f, position.y - 0.6f);
            vel = new Vector2(pos.x - fromPosition.x, pos.y - fromPosition.y);
            vel.nor();
            RectangularChunk leftLeg = (RectangularChunk) SL.get(EntityAssembler.class).assemble(
                    new RectangularChunk.RectangularChunkData(new Vector2(pos.x, pos.y), vel, ttl,
                            "heroArm", 0.1f, 0.6f, friction, extremitiesDensity));

            pos = new Vector2(position.x + 0.2f, position.y - 0.6f);
            vel = new Vector2(pos.x - fromPosition.x, pos.y - fromPosition.y);
            vel.nor();
            RectangularChunk rightLeg = (RectangularChunk) SL.get(EntityAssembler.class).assemble(
                    new RectangularChunk.RectangularChunkData(new Vector2(pos.x, pos.y), vel, ttl,
                            "heroArm", 0.1f, 0.6f, friction, extremitiesDensity));

            // The head pivots at 0.4 below its centre and 0.35 above the body's centre. It is
            // limited to plus or minus pi/4 rad, and a zero-speed motor with max torque 0.1
            // resists rotation inside that range.
            RevoluteJointDef headBodyDef = new RevoluteJointDef();
            headBodyDef.bodyA = head.getBody();
            headBodyDef.bodyB = body.getBody();
            headBodyDef.localAnchorA.set(0f, -0.4f);
            headBodyDef.localAnchorB.set(0f, 0.35f);
            headBodyDef.lowerAngle = -0.7853982f;
            headBodyDef.upperAngle = 0.7853982f;
            headBodyDef.enableLimit = true;
            headBodyDef.maxMotorTorque = 0.1f;
            headBodyDef.motorSpeed = 0;
            headBodyDef.enableMotor = true;
            SL.get(Simulator.class).getWorld().createJoint(headBodyDef);

            // Limb joints sit at plus or minus 0.18 across the body, 0.25 up for arms and 0.3 down
            // for legs, with no limit or motor, so the limbs swing freely.
            RevoluteJointDef bodyRightArmDef = new RevoluteJointDef();
            bodyRightArmDef.bodyA = body.getBody();
            bodyRightArmDef.bodyB = rightArm.getBody();
            bodyRightArmDef.localAnchorA.set(0.18f, 0.25f);
            bodyRightArmDef.localAnchorB.set(0f, 0.3f);
            SL.get(Simulator.class).getWorld().createJoint(bodyRightArmDef);

            RevoluteJointDef bodyLeftArmDef = new RevoluteJointDef();
            bodyLeftArmDef.bodyA = body.getBody();
            bodyLeftArmDef.bodyB = leftArm.getBody();
            bodyLeftArmDef.localAnchorA.set(-0.18f, 0.25f);
            bodyLeftArmDef.localAnchorB.set(0f, 0.3f);
            SL.get(Simulator.class).getWorld().createJoint(bodyLeftArmDef);

            RevoluteJointDef bodyRightLeftDef = new RevoluteJointDef();
            bodyRightLeftDef.bodyA = body.getBody();
            bodyRightLeftDef.bodyB = rightLeg.getBody();
            bodyRightLeftDef.localAnchorA.set(0.18f, -0.3f);
            bodyRightLeftDef.localAnchorB.set(0f, 0.25f);
            SL.get(Simulator.class).getWorld().createJoint(bodyRightLeftDef);

            RevoluteJointDef bodyleftLegDef = new RevoluteJointDef();
            bodyleftLegDef.bodyA = body.getBody();
            bodyleftLegDef.bodyB = leftLeg.getBody();
            bodyleftLegDef.localAnchorA.set(-0.18f, -0.3f);
            bodyleftLegDef.localAnchorB.set(0f, 0.25f);
            SL.get(Simulator.class).getWorld().createJoint(bodyleftLegDef);
            chunksSpawned = true;
            // The hero body stays still and weightless from here on while the chunks fall.
            getBody().setLinearVelocity(0, 0);
            getBody().setGravityScale(0);
        }

        if (e.jumpReleased || e.actionBReleased) {
            dieTimer.setToZero();
        }
        // Lava removes light 0; any other fluid or none moves it 0.6 from the head centre along
        // the head's up axis (angle pi/2 + rotation), e.g. rotation 0 gives offset (0,0.6),
        // rotation pi/2 gives (-0.6,0).
        Fluid<?> f = head.getFluid();
        if (f instanceof Lava) {
            SL.get(Darkness.class).removeLight(0);
        } else {
            Vector2 headPos = head.getPosition();
            float headRot = head.getBody().getAngle();
            SL.get(Darkness.class).positionLight(headPos.x + (float) Math.cos(MathUtils.PI / 2 + headRot) * 0.6f,
                    headPos.y + (float) Math.sin(MathUtils.PI / 2 + headRot) * 0.6f, 0);
        }
        dieTimer.update(dTime);
        if (dieTimer.isFinished()) {
            e.dead = true;
            e.respawnCB.respawn();
        }
        return false;
    }

    /**
     * Before spawning this is the hero's position, afterwards the head chunk's, so callers follow
     * the head.
     */
    public Vector2 getCenterPosition() {
        if (!chunksSpawned) {
            return e.getPosition();
        } else {
            return head.getPosition();
        }
    }

    @Override
    public Entity.Representation getRepresentation() {
        return rep;
    }

    @Override
    public float getPriority() {
        // Above the 0 of the rope and elevator states and below the 90 of the beamer and sector
        // states.
        return 80f;
    }

    private class HeroRepresentation extends Entity.Representation {

        public HeroRepresentation() {
            // Zero width and height at the origin.
            visualArea = new StaticVisualArea(0, 0, 0, 0);
        }

    }

}
