/*
 * Flying enemy that sleeps until the hero enters a wide sensor, then circles the hero, charges and
 * dives at them, dodges boomerangs and dies when a boomerang hits it. The constructor builds
 * circle fixtures and registers contact handlers that remove themselves once the shared dead flag
 * is set. It then wires a StateMachine whose states set the Box2D body's velocity and damping. The
 * prey and facing fields are written by handlers and states and read by the representation, which
 * picks the animation and sprite rotation from the active state name. update() runs the base
 * entity update first and then advances the state machine.
 */
package entities.enemies;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.IHitCB;
import entities.hero.Boomerang;
import entities.hero.Hero;
import entities.hero.IBoomerangTarget;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DynamicVisualArea;
import utils.EasingUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.ParticleUtils;
import utils.StateMachine;
import utils.Timer;

public class Sparrow extends Entity<Sparrow.SparrowData> {
    
    /**
     * Dive speed in world units per second; it is set once when a dive starts and never steered
     * afterwards.
     */
    private static final float ATTACK_SPEED = 15f;
    /**
     * Orbit radius around the prey. It also caps the circling speed, and squared and doubled (72)
     * it is the squared distance beyond which a dive ends.
     */
    private static final float PREY_DISTANCE = 6f;

    /**
     * Set only by a boomerang hit; every contact handler below returns it from removeMe, and
     * isDead reports it.
     */
    private boolean dead = false;
    
    private final StateMachine sm = new StateMachine();
    
    /**
     * Updated only in the active state, so during charge and dive it keeps the last value seen
     * while circling.
     */
    private boolean isFacingRight;
    /**
     * Hero that last entered the wake-up sensor, null until then. States after sleeping read it
     * without a null check; they are reached only through wakingUp, which only the hero sensor
     * triggers.
     */
    private Hero prey;
    
    public Sparrow(final SparrowData data) {
        super(data, null);
        
        setRepresentation(new SparrowRepresentation());
        
        // Small body fixture reporting contacts with IHitCB implementers; the handler adds nothing
        // beyond the base behaviour.
        Fixture main = Box2DUtils.createCircleFixture(body, 0.4f, 1f, 1f, FC.Enemy, new FC[]{ FC.Hero, FC.Worm, FC.Boomerang }, true, this);
        SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(main, IHitCB.class) {
            @Override
            public void onBegin(Contact c, Fixture a, Fixture b, IHitCB e) {
                super.onBegin(c, a, b, e);
            }
            @Override
            public boolean removeMe() {
                return dead;
            }
        });
        
        // Wide sensor (radius 10.4) that both wakes the sparrow when a hero comes near and notices
        // boomerangs early enough to dodge.
        Fixture sensor = Box2DUtils.createCircleFixture(body, 10.4f, 0.1f, 1f, FC.Enemy, new FC[]{ FC.Hero, FC.Boomerang }, true, this);
        SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(sensor, Hero.class) {
            @Override
            public void onBegin(Contact c, Fixture a, Fixture b, Hero e) {
                super.onBegin(c, a, b, e);
                // wakingUp is set before prey is assigned. That works because wakingUp is a
                // half-second timed state, and active, which reads prey, starts only afterwards. A
                // hero re-entering while awake only retargets prey.
                if (sm.isActive("sleeping")) {
                    sm.setState("wakingUp");
                }
                prey = e;
            }
            @Override
            public boolean removeMe() {
                return dead;
            }
        });
        SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Boomerang>(sensor, Boomerang.class) {
            @Override
            public void onBegin(Contact c, Fixture a, Fixture b, Boomerang e) {
                super.onBegin(c, a, b, e);
                // Only circling and charging sparrows dodge; one that is diving, recovering or
                // already evading ignores boomerangs crossing the sensor.
                if (sm.isActive("active") || sm.isActive("charging")) {
                    sm.setState("evading", e);
                }
            }
            @Override
            public boolean removeMe() {
                return dead;
            }
        });
        
        // Boomerang hit box (radius 0.7), separate from the body fixture, exposing position and
        // aimability through IBoomerangTarget.
        Box2DUtils.createCircleFixture(body, 0.7f, new Vector2(0, 0), 0, 0, FC.Enemy, new FC[]{ FC.Boomerang, FC.Hero }, true, new IBoomerangTarget() {
            @Override
            public Vector2 getPosition() {
                return data.position;
            }
            @Override
            public void hit(Boomerang b) {
                dead = true;
                // Leaving attacking through postAttack runs attacking's onLeave, which releases
                // the trail particle effect.
                if (sm.isActive("attacking")) {
                    sm.setState("postAttack");
                }
            }
            @Override
            public boolean isAimableAt(Vector2 fromPosition) {
                // Reports itself as not aimable until the hero has woken it.
                return !sm.isActive("sleeping");
            }
        });
        
        // Registered with the true flag. It has no behaviour of its own, and only the hero sensor
        // moves it to wakingUp.
        sm.addState("sleeping", new StateMachine.BaseState(), true);
        sm.addState("wakingUp", new StateMachine.TimedState(0.5f, "active"));
        sm.addState("active", new StateMachine.BaseState() {
            private float circleSpeed;
            private float dir;
            private final Timer attackTimer = new Timer(3f);

            @Override
            public void onEnter(Object payload) {
                // Angle from the prey to the sparrow, so the orbit starts at the sparrow's current
                // bearing instead of jumping. It is also recomputed after postAttack and evading,
                // resuming the orbit from wherever those states left the sparrow.
                dir = (float) Math.atan2(data.position.y - prey.getPosition().y, data.position.x - prey.getPosition().x);
                // Random orbit direction at 0.5 rad/s either way; one full lap takes 4π ≈ 12.6 s.
                circleSpeed = MathUtils.randomBool() ? 0.5f : -0.5f;
                attackTimer.reset();
            }

            @Override
            public String update(float dTime) {
                // circle around the prey at PREY_DISTANCE
                final float tx = prey.getPosition().x + (float) Math.cos(dir) * PREY_DISTANCE;
                final float ty = prey.getPosition().y + (float) Math.sin(dir) * PREY_DISTANCE;
                final float tDir = (float) Math.atan2(ty - data.position.y, tx - data.position.x);
                final float tDist2 = (float) Math.pow(tx - data.position.x, 2) + (float) Math.pow(ty - data.position.y, 2);
                // Speed grows with the squared distance to the orbit point and is capped at
                // PREY_DISTANCE. At distance 1 it is 1 + 2 = 3; from about 1.58 units on it is 6.
                final float f = Math.min(PREY_DISTANCE, 1 + ( 2 * tDist2));
                final float fx = (float) Math.cos(tDir) * f;
                final float fy = (float) Math.sin(tDir) * f;
                body.setLinearVelocity(fx, fy);
                // Advancing the angle after steering makes the target point slide along the
                // circle, which turns the chase into an orbit.
                dir += circleSpeed * dTime;
                attackTimer.update(dTime);
                // After 3 s of circling the sparrow charges; facing is not updated on that frame.
                if (attackTimer.isFinished()) {
                    return "charging";
                }
                isFacingRight = prey.getPosition().x > data.position.x;
                return null;
            }
            
        });
        sm.addState("charging", new StateMachine.TimedState(0.5f, "attacking") {
            @Override
            public void onEnter(Object payload) {
                // Heavy damping bleeds off orbit speed during the half-second wind-up. onLeave
                // restores zero damping whether the next state is attacking or evading.
                body.setLinearDamping(5f);
            }

            @Override
            public void onLeave() {
                body.setLinearDamping(0f);
            }
        });
        sm.addState("attacking", new StateMachine.BaseState() {
            private float dir;
            private ParticleEffect pe;
            
            private final Timer minTimer = new Timer(0.3f);

            @Override
            public void onEnter(Object payload) {
                // Aims at the prey's position at launch. Since the velocity is not steered later,
                // a moving hero can sidestep the dive.
                dir = (float) Math.atan2(prey.getPosition().y - data.position.y, prey.getPosition().x - data.position.x);
                body.setLinearVelocity((float) Math.cos(dir) * ATTACK_SPEED, (float) Math.sin(dir) * ATTACK_SPEED);
                minTimer.reset();
                ParticleEffect pea = SL.get(ParticleManager.class).add("sparrowAttack1", data.position.x, data.position.y);
                // The launch burst is rotated to point opposite the flight direction.
                ParticleUtils.rotate(pea, dir + (float) Math.PI);
                pe = SL.get(ParticleManager.class).add("sparrowAttacking1", data.position.x, data.position.y);
            }

            @Override
            public void onLeave() {
                pe.allowCompletion();
            }
            
            @Override
            public String update(float dTime) {
                final float tDist2 = (float) Math.pow(prey.getPosition().x - data.position.x, 2) + (float) Math.pow(prey.getPosition().y - data.position.y, 2);
                minTimer.update(dTime);
                // The dive ends only once the prey is farther than √72 ≈ 8.5 units and at least
                // 0.3 s have passed. A dive that begins beyond that range therefore still flies
                // for 0.3 s.
                if (tDist2 > (PREY_DISTANCE * PREY_DISTANCE * 2) && minTimer.isFinished()) {
                    return "postAttack";
                }
                // Moves the trail effect with the body every frame.
                pe.setPosition(data.position.x * 2f * 4f, data.position.y * 2f * 4f);
                return null;
            }
            
        });
        // One second of damped coasting after a dive, then back to circling.
        sm.addState("postAttack", new StateMachine.TimedState(1f, "active") {

            @Override
            public void onEnter(Object payload) {
                body.setLinearDamping(5f);
            }

            @Override
            public void onLeave() {
                body.setLinearDamping(0f);
            }

        });
        
        // The dodge lasts one second, then returns to circling whether or not the target point was
        // reached.
        sm.addState("evading", new StateMachine.TimedState(1f, "active") {
            
            private Boomerang boomerang;
            private float startDist;
            private final Vector2 targetPos = new Vector2();
            
            @Override
            public void onEnter(Object payload) {
                boomerang = ((Boomerang) payload);
                final float bDir = boomerang.getFlyingDirection();
                final Vector2 bTarget = boomerang.getTargetPosition();
                // Picks a random side, perpendicular to the boomerang's flight.
                final float evadeDir = bDir + (MathUtils.randomBool() ? (float) Math.PI / 2 : -(float) Math.PI / 2);
                // The goal lies 4 units off the boomerang's destination along that perpendicular,
                // independent of where the sparrow itself is.
                targetPos.set(bTarget.x + (float) Math.cos(evadeDir) * 4f, bTarget.y + (float) Math.sin(evadeDir) * 4f);
                startDist = 4f;
            }

            @Override
            public String onUpdate(float dTime) {
                final float dist = data.position.dst(targetPos);
                // Progress is 1 - dist/4: 0 at 4 units from the goal, 0.5 at 2 units, 1 on
                // arrival. It feeds the cubic ease between the speeds 7 and 2.
                final float speed = EasingUtils.inOutCubic(7f, 2f, 1f - (dist / startDist));
                Box2DUtils.moveByVelocity(body, targetPos, speed);
                return null;
            }
            
        });
    }
    
    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 0f, true);
    }
    
    @Override
    public void update(float dTime) {
        super.update(dTime);
        sm.update(dTime);
    }

    @Override
    public int getZ() {
        return 9999;
    }
    
    @Override
    public void destroy(boolean silent) {
        super.destroy(silent);
    }
    
    @Override
    public boolean isDead() {
        return dead;
    }
    
    /**
     * Serialized through Simple XML, with position as an element and sid as an attribute; the
     * sparrow persists nothing else.
     */
    public static class SparrowData extends Entity.EntityData {
        public SparrowData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid) {
            super(position, sid);
        }
    }
    
    private class SparrowRepresentation extends Entity.Representation {
        
        private final Animator animator = new Animator();
        
        public SparrowRepresentation() {
            // The 3 by 3 visible area follows the entity's current position through this callback.
            visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
                public float getY() {
                    return d.position.y;
                }
                public float getX() {
                    return d.position.x;
                }
            }, 3f, 3f);
        }
        
        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);
            
            if (sm.isActive("attacking")) {
                final Vector2 v = Sparrow.this.body.getLinearVelocity();
                float dir = (float) Math.atan2(v.y, v.x);
                // A left-facing sparrow is drawn mirrored, so π is added to keep the rotated
                // sprite pointing along its velocity.
                if (!isFacingRight) {
                    dir += (float) Math.PI;
                }
                animator.draw(sb, getPP(d.position.x, animator.getWidth() / 2f), getPP(d.position.y, animator.getHeight() / 2f), isFacingRight, false, dir);
            } else {
                // Outside a dive the sprite is not rotated, only flipped by facing.
                animator.draw(sb, getPP(d.position.x, animator.getWidth() / 2f), getPP(d.position.y, animator.getHeight() / 2f), isFacingRight);
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            // Sleeping, waking, evading and post-attack all share the active animation.
            if (sm.isActive("charging")) {
                animator.set("sparrowCharge");
            } else if (sm.isActive("attacking")) {
                animator.set("sparrowAttack");
            } else {
                animator.set("sparrowActive");
            }
            animator.update(dTime);
        }
    }
}
