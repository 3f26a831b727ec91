/*
 * Implements a player-steered worm that tunnels through the ground, flies under gravity once no
 * sampled body point is inside ground, and bites enemies it touches. The constructor sets up the
 * Box2D sensor fixtures and contact handlers, the main state machine ("living", "preVanishing",
 * "vanishing", "vanished", "dying") and the mouth state machine. Controller calls only set flags,
 * which the active state reads and clears on its next update. Each update samples points behind
 * the head along a VertexAdder trail and ray-casts them with InOutChecker to set isFullyOutside,
 * which switches steering between tunnelling and flight. WormRepresentation samples the same trail
 * to draw body segments, the health bar, the jaws and fading ground marks. The worm vanishes after
 * touching a worm hole, handing over to a soul, or after dying, which forces the hero to respawn.
 */
package entities.worm;

import camera.Camera;
import camera.CameraModifierShake;
import camera.ICenterOfAttention;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;

import control.IControllable;

import entities.Entity;
import entities.Soul;
import entities.WormHole;
import entities.factories.SoulFactory;
import entities.fluids.Fluid;
import entities.fluids.ISwimmer;
import entities.hero.Hero;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import music.DynamicSound;
import music.MusicChoice;
import music.RepeatingDynamicSound;
import music.SoundManager;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.FixtureGroundAndBackdropContactHandler;
import physics.Simulator;
import physics.userdata.GroundAndBackdropUserData;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.DynamicVisualArea;
import utils.EasingUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.Pair;
import utils.StateMachine;
import utils.TextureLoader;
import utils.Timer;

/**
 * This is a worm with which the hero can hurt enemies.
 * If the hero is out of the ground, he can swim through the air and bump to the ground
 */
public class Worm extends Entity<Worm.WormData> implements ICenterOfAttention, IControllable, Soul.ISoulTarget, ISwimmer {
    /**
     * Target speed of the living state while actionA is held inside the ground, 10 units per
     * second above SPEED.
     */
    private static final float CHARGE_SPEED = 40.75f; // the move speed when charging
    /**
     * Starting health, and the divisor that turns health into the filled fraction of the drawn
     * health bar.
     */
    private static final float MAX_HEALTH = 10f;
    private static final float SPEED = 30.75f; // the move speed
    /**
     * In radians per second: with dTime 0.016 one update turns dir by about 0.18 radians.
     */
    protected static final float TURN_SPEED = 11f; // how fast to turn left/right

    /**
     * Set during one update when the head's in-ground state changes, read at the start of the next
     * update to shake the camera, then cleared.
     */
    private boolean justEnteredGround;
    private boolean justLeftGround;
    private boolean actionB = false;
    private boolean actionA = false;
    /**
     * Set by the controller and cleared by the living and dying states after each read, so
     * steering only acts in updates where it was set beforehand.
     */
    private boolean right = false;
    private boolean left = false;
    /**
     * In radians, fed to cos and sin for both the velocity and the drawn head rotation.
     */
    private float dir = 0f; // the direction the worm currently faces
    /**
     * Phase in radians of the idle oscillation added to dir, advanced faster at higher speed.
     */
    private float wiggle = 0f; // the wiggle timer when moving through the ground
    /**
     * Returned by getVelocity. While tunnelling it is refreshed only when steering, so the idle
     * wiggle does not change it; in flight and while dying it follows the body velocity.
     */
    private final Vector2 principalVelocity = new Vector2();
    /**
     * Tells whether the head position lies inside fixtures whose user data is
     * GroundAndBackdropUserData; update refreshes it after the states have run, so states see the
     * previous update's result.
     */
    private final InOutChecker<GroundAndBackdropUserData> headGroundIOC = new InOutChecker<GroundAndBackdropUserData>(GroundAndBackdropUserData.class);
    /**
     * One checker per sampled body point, resized in update to match bodyIOCPositions index for
     * index.
     */
    private final List<InOutChecker<GroundAndBackdropUserData>> bodyGroundIOCs = new ArrayList<InOutChecker<GroundAndBackdropUserData>>();
    /**
     * Main life cycle; "living" is added with the initial-state flag and returns "dying" once
     * health drops to zero or below.
     */
    private final StateMachine sm = new StateMachine();
    /**
     * Holds "open" or "closed"; the idle and chewing states set it and drawFront reads it to angle
     * the jaws.
     */
    private final StateMachine smMouth = new StateMachine();
    /**
     * Restarted by hurt; while it runs, drawFront draws the body through a batch started with a
     * value easing from 1 to 0.
     */
    private Timer hurtTimer = new Timer(0.5f, true);
    private float health = MAX_HEALTH;
    /**
     * Reused each update and refilled with up to three trail points one unit apart, starting one
     * unit behind the head.
     */
    private List<Pair<Vector2, Float>> bodyIOCPositions = new ArrayList<>();

    /**
     * Also pauses the looping tunnel sound and makes the living state switch from steering to
     * gravity flight.
     */
    boolean isFullyOutside = false; // is the worm totally out of the ground?
    boolean wasHeadInGround = false; // was the head in the ground last frame?

    /**
     * Trail of head positions and directions that both the ground checks and the segment drawing
     * sample.
     */
    private final VertexAdder va;

    /**
     * Receives the soul change on vanishing and forceRespawn while dying.
     */
    private final Hero hero;


    /**
     * Constructor.
     *
     * @param data the entity's basic data
     * @param h    the hero to return to when the worm disappears
     * @param mapSize the size of the level
     */
    public Worm(WormData data, Hero h, Vector2 mapSize) {
        super(data, null);

        setRepresentation(new WormRepresentation());

        dir = data.dir;
        hero = h;
        // Starts moving at SPEED along the initial direction; dir 0 gives a velocity of (30.75,
        // 0).
        body.setLinearVelocity(SPEED * (float) Math.cos(dir), SPEED * (float) Math.sin(dir));

        // Looping tunnel sound that follows data.position, is paused while isFullyOutside is true
        // and stops once the worm is destroyed.
        SoundManager.playDynamicSound(new RepeatingDynamicSound("wormTunnelUnderground", 0.6f,
                new DynamicSound.IPositionCallback() {
                    @Override
                    public Vector2 getPosition() {
                        return data.position;
                    }
                },
                new RepeatingDynamicSound.IPauseCallback() {
                    @Override
                    public boolean isPaused() {
                        return isFullyOutside;
                    }
                },
                new RepeatingDynamicSound.IStopCallback() {
                    @Override
                    public boolean shouldStop() {
                        return isDestroyed();
                    }
                }));

        // Circle fixture on the body with this worm as its user data, filtered against FC.Neutral.
        Box2DUtils.createCircleFixture(body, 1f, 4f, 0f,
                FC.Worm, new FC[]{FC.Neutral}, true, this);

        // Five dive particles at the spawn point, one unit ahead along the initial direction.
        for (int i = 0; i < 5; i++) {
            SL.get(ParticleManager.class).add("wormDive1",
                    data.position.x + (float) Math.cos(dir) * 1f,
                    data.position.y + (float) Math.sin(dir) * 1f);
        }

        // The trail must exist before the first update, because update samples it and appends to
        // it.
        va = new VertexAdder(data.position, data.dir);

        // "closed" is the initial mouth state, so the first drawn frame shows closed jaws.
        smMouth.addState("closed", new StateMachine.BaseState(), true);
        smMouth.addState("open", new StateMachine.BaseState());
        // Mouth fixture filtered against enemies; the handler below records contacts with
        // IWormTarget user data for chewing.
        final Fixture mouth = Box2DUtils.createCircleFixture(body, 0.9f, 0,
                0f, FC.Worm,
                new FC[]{FC.Enemy}, true, this);

        // The handler stays registered until the worm reaches "vanished".
        final FixtureFixtureContactHandler<IWormTarget> mouthCH = SL
                .get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IWormTarget>(mouth, IWormTarget.class) {
                    @Override
                    public boolean removeMe() {
                        return sm.isActive("vanished");
                    }
                });
        // While living, each update reflects at the level bounds, then either steers through
        // ground or flies, then runs the chewing sub-machine; it stays in this state by returning
        // null.
        sm.addState("living", new StateMachine.BaseState() {

            // Its states are added in onEnter, so update relies on onEnter having run first.
            private final StateMachine smChewing = new StateMachine();

            @Override
            public String update(float dTime) {
                Vector2 vel = body.getLinearVelocity();

                // Check if the level bounds are exceeded and redirect if necessary
                if (data.position.x < 0 || data.position.x >= mapSize.x) {
                    // Crossing a vertical bound mirrors the direction horizontally, atan2(dy, -dx)
                    // equals PI - dir, so dir 0 becomes PI, and the x velocity is flipped to
                    // match.
                    float dx = (float) Math.cos(dir);
                    float dy = (float) Math.sin(dir);
                    dir = (float) Math.atan2(dy, -dx);
                    vel.x = -vel.x;
                    body.setLinearVelocity(vel.x, vel.y);
                }

                // Crossing a horizontal bound mirrors vertically, atan2(-dy, dx) equals -dir, so
                // PI/2 becomes -PI/2, and the y velocity is flipped.
                if (data.position.y < 0 || data.position.y >= mapSize.y) {
                    float dx = (float) Math.cos(dir);
                    float dy = (float) Math.sin(dir);
                    dir = (float) Math.atan2(-dy, dx);
                    vel.y = -vel.y;
                    body.setLinearVelocity(vel.x, vel.y);
                }

                String s;
                // The health check comes after the bound reflection, so a dying worm is still
                // turned back inside the level on this update.
                if (health <= 0) {
                    s = "dying"; // die if health is zero or less
                } else {
                    if (!isFullyOutside) {
                        // No gravity in the ground; the speed is rebuilt along dir further down.
                        body.setGravityScale(0);

                        // The current speed is the base value that is moved toward the target
                        // speed below.
                        float curSpeed = vel.len();
                        if (left || right) {
                            principalVelocity.set(vel); // if to left or right: record the movement direction
                        } else {
                            // if not to left or right: wiggle
                            dir += (float) Math.cos(wiggle) / 120f * curSpeed / 12f;
                            // Without steering, dir swings by cos(wiggle)/120 scaled by speed/12
                            // each update, and the phase advances 9 rad/s at speed 12. At SPEED
                            // 30.75 the factor is about 2.56, so dir changes up to about 0.021 rad
                            // per update.
                            wiggle += 9f * dTime * curSpeed / 12f;
                        }

                        if (left) {
                            dir += TURN_SPEED * dTime;
                        } else if (right) {
                            dir += -TURN_SPEED * dTime;
                        }

                        // Target speeds: 30.75 normally, 40.75 with actionA, halved while turning,
                        // so turning while charging aims at 20.375.
                        float targetSpeed = SPEED;
                        if (actionA) {
                            targetSpeed = CHARGE_SPEED;
                        }

                        if (left || right) {
                            targetSpeed *= 0.5f;
                        }

                        // Speed up or down towards the target speed
                        right = left = false;
                        // Slowing is quadratic in the gap and speeding up is linear: from 40.75
                        // toward 30.75 with dTime 0.016 the speed drops 10*10*0.1*0.016 = 0.16,
                        // while from 20.75 it rises 10*5.5*0.016 = 0.88.
                        if (curSpeed > targetSpeed) {
                            curSpeed -= Math.pow(Math.abs(targetSpeed - curSpeed), 2.0) * 0.1f * dTime;
                        }
                        if (curSpeed < targetSpeed) {
                            curSpeed += Math.abs(targetSpeed - curSpeed) * 5.5f * dTime;
                        }

                        // The velocity is rebuilt from dir, so in the ground the worm always moves
                        // exactly where it faces.
                        body.setLinearVelocity(curSpeed * (float) Math.cos(dir), curSpeed * (float) Math.sin(dir));
                        body.setLinearDamping(0.5f);
                    } else {
                        // Fall down or swim through air
                        float powerFactor = 1.0f;

                        // In flight gravity pulls and dir follows the actual velocity, so steering
                        // can only push sideways relative to the motion.
                        body.setGravityScale(2.7f);
                        body.setLinearDamping(0.5f);
                        dir = (float) Math.atan2(vel.y, vel.x);
                        if (left) {
                            // Left pushes at 60 degrees to the left of the motion with magnitude
                            // 300; a push with an upward component is cut to one eighth and any
                            // other is raised by 1.2. Moving right (dir 0), fy is about 260, so
                            // the force becomes about (18.75, 32.5).
                            float fx = (float) Math.cos(dir + Math.PI / 3) * 300 * powerFactor;
                            float fy = (float) Math.sin(dir + Math.PI / 3) * 300 * powerFactor;
                            if (fy > 0) {
                                fx /= 8;
                                fy /= 8;
                            } else {
                                fx *= 1.2f;
                                fy *= 1.2f;
                            }
                            body.applyForceToCenter(fx, fy, true);
                        } else if (right) {
                            // Mirror of the left push at 60 degrees to the right, with the same
                            // one-eighth and 1.2 scaling by the sign of fy.
                            float fx = (float) Math.cos(dir - Math.PI / 3) * 300 * powerFactor;
                            float fy = (float) Math.sin(dir - Math.PI / 3) * 300 * powerFactor;
                            if (fy > 0) {
                                fx /= 8;
                                fy /= 8;
                            } else {
                                fx *= 1.2f;
                                fy *= 1.2f;
                            }
                            body.applyForceToCenter(fx, fy, true);
                        }

                        right = left = false;
                        // In flight getVelocity reports the real velocity every update.
                        principalVelocity.set(vel);
                    }

                    // Chewing while the mouth handler reports contact, idle otherwise.
                    smChewing.update(dTime);
                    // The chosen sub-state takes effect on the next smChewing update, since that
                    // update runs before the choice.
                    if (mouthCH.isHitting()) {
                        smChewing.setState("chewing");
                    } else {
                        smChewing.setState("idle");
                    }

                    s = null;
                }
                return s;
            }

            @Override
            public void onEnter(Object payload) {
                smChewing.addState("idle", new StateMachine.BaseState() {
                    @Override
                    public String update(float dTime) {
                        // Idle keeps the mouth closed inside the ground and open outside it.
                        if (headGroundIOC.isIn()) {
                            smMouth.setState("closed");
                        } else {
                            smMouth.setState("open");
                        }

                        return null;
                    }
                }, true);

                smChewing.addState("chewing", new StateMachine.BaseState() {
                    // Every 0.1 s while chewing, the mouth toggles and the first contacted target
                    // is hurt, so a held bite hurts ten times per second.
                    private final Timer t = new Timer(0.1f);

                    @Override
                    public void onEnter(Object payload) {
                        t.setToZero();
                    }

                    @Override
                    public String update(float dTime) {
                        t.update(dTime);
                        // The target is hurt only if the contact still exists when the timer
                        // fires.
                        if (t.isFinished()) {
                            if (smMouth.isActive("open")) {
                                smMouth.setState("closed");
                            } else {
                                smMouth.setState("open");
                            }
                            if (mouthCH.isHitting()) {
                                mouthCH.getFirstHit().hurt(Worm.this);
                            }
                            t.reset();
                        }

                        return null;
                    }
                });
            }
        }, true);

        // Touching a worm hole sets this state from inside a contact callback; the 0.01 s step
        // moves the soul change into a regular state update.
        sm.addState("preVanishing", new StateMachine.TimedState(0.01f, "vanishing"));
        // For one second the worm stands still while the representation shrinks the body, then
        // goes to "vanished".
        sm.addState("vanishing", new StateMachine.TimedState(1f, "vanished") {

            @Override
            public void onEnter(Object payload) {
                // Zeroing principalVelocity too makes getVelocity report a stopped worm.
                body.setLinearVelocity(0f, 0f);
                principalVelocity.set(0f, 0f);
                changeToSoul(false);
            }
        });
        // Reaching this state makes isDead true, which removes the contact handlers and hides the
        // body in drawFront.
        sm.addState("vanished", new StateMachine.BaseState() {
            @Override
            public void onEnter(Object payload) {
                SoundManager.playOmnipresentSound("wormLeave", 0.5f);
            }
        });

        // After two seconds the worm goes straight to "vanished" without a soul change; meanwhile
        // it sinks at gravity 0.7 and faces its motion.
        sm.addState("dying", new StateMachine.TimedState(2f, "vanished") {

            private final Timer respawnTimer = new Timer(0.6f);

            @Override
            public String onUpdate(float dTime) {
                Vector2 vel = body.getLinearVelocity();
                // Steering flags are cleared here too, so input has no effect while dying.
                body.setGravityScale(0.7f);
                dir = (float) Math.atan2(vel.y, vel.x);
                right = left = false;
                principalVelocity.set(vel);

                // Once 0.6 s of the dying state have passed, hero.forceRespawn is called from each
                // update in which the timer reports finished.
                respawnTimer.update(dTime);
                if (respawnTimer.isFinished()) {
                    hero.forceRespawn();
                }
                return null;
            }

            @Override
            public void onLeave() {

            }
        });

        // Five probe offsets on a unit circle around the body centre at -90, -45, 0, 45 and 90
        // degrees; each gets a ground sensor and a fluid sensor.
        float sensorDir = -(float) Math.PI / 2;
        for (int i = 0; i < 5; i++) {
            // Offset of this probe from the body centre, passed to both of its polygon fixtures.
            Vector2 f = new Vector2((float) Math.cos(sensorDir) * 1, (float) Math.sin(sensorDir) * 1);
            Fixture f2 = Box2DUtils.createPolygonFixture(body, 0.1f, 0.1f, f, 0f, 0f, FC.Worm,
                    new FC[]{FC.SolidAndBackdrop}, true, null);
            // A copy of the angle, because the closures below run later, after sensorDir has
            // advanced.
            final float tmpDir = sensorDir;
            SL.get(Simulator.class).getContactListener().addHandler(new FixtureGroundAndBackdropContactHandler(f2) {
                @Override
                public boolean removeMe() {
                    return isDead();
                }

                @Override
                public void onBegin(Contact c, Fixture a, Fixture b) {
                    super.onBegin(c, a, b);
                    // The particle point is placed at the probe angle relative to the current dir,
                    // one unit from the worm centre.
                    Vector2 p = new Vector2(data.position.x + (float) Math.cos(dir + tmpDir) * 1f, data.position.y + (float) Math.sin(dir + tmpDir) * 1f);
                    float xOffset = 0;
                    float yOffset = 0;
                    // The particle is shifted half a unit forward while the head is in the ground
                    // and half a unit back otherwise.
                    if (headGroundIOC.isIn()) {
                        xOffset += 0.5f * (float) Math.cos(dir);
                        yOffset += 0.5f * (float) Math.sin(dir);
                    } else {
                        xOffset -= 0.5f * (float) Math.cos(dir);
                        yOffset -= 0.5f * (float) Math.sin(dir);
                    }

                    SL.get(ParticleManager.class).add("wormDive1", p.x + xOffset, p.y + yOffset);
                }
            });

            // Fluid probe: its own ISwimmer tracks whether this probe is in a fluid and splashes
            // on each change.
            Box2DUtils.createPolygonFixture(body, 0.1f, 0.1f, f, 0f, 0f, FC.Worm,
                    new FC[]{FC.Fluid}, true, new ISwimmer() {
                        private Fluid<?> f;

                        @Override
                        public void setFluid(Fluid<?> fluid) {
                            Vector2 p = new Vector2(data.position.x + (float) Math.cos(dir + tmpDir) * 1f, data.position.y + (float) Math.sin(dir + tmpDir) * 1f);
                            // A splash appears on entering (null to non-null) and on leaving
                            // (non-null to null), but not when switching between two fluids.
                            if (fluid != null && this.f == null) {
                                SL.get(ParticleManager.class).add("waterSplash3", p.x, p.y);
                            } else if (fluid == null && this.f != null) {
                                SL.get(ParticleManager.class).add("waterSplash3", p.x, p.y);
                            }

                            this.f = fluid;
                        }
                    });

            // Advances by 45 degrees, so the five probes cover the half circle from -90 to +90
            // degrees.
            sensorDir += (float) Math.PI / 4;
        }



        // Small centre circle that only serves to detect worm holes.
        Fixture f2 = Box2DUtils.createCircleFixture(body, 0.1f, 0, 0f, FC.Worm,
                new FC[]{FC.Neutral}, true, this);
        // Touching a WormHole starts vanishing; the handler is removed once "vanished" is active.
        SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<WormHole>(f2, WormHole.class) {
            @Override
            public boolean removeMe() {
                return sm.isActive("vanished");
            }

            @Override
            protected void onBegin(Contact c, Fixture a, Fixture b, WormHole e) {
                sm.setState("preVanishing");
            }
        });
    }

    /**
     * Any hurt restarts the flash timer. If the worm survives it turns half a circle and reverses
     * its velocity; with health at or below zero it keeps moving and the living state switches to
     * "dying" on its next update.
     */
    public void hurt(float amount) {
        hurtTimer.reset();
        health -= amount;
        if (health > 0) {
            float dx = (float) Math.cos(dir);
            float dy = (float) Math.sin(dir);
            // atan2(-dy, -dx) points opposite to dir, so dir 0 becomes plus or minus PI.
            dir = (float) Math.atan2(-dy, -dx);
            Vector2 vel = body.getLinearVelocity();
            body.setLinearVelocity(-vel.x, -vel.y);
        }
    }

    /**
     * Updates the worm's positions and gets rid of it, if it is time to.
     *
     * @param dTime the number of seconds since last frame
     */
    @Override
    public void update(float dTime) {
        // Runs the base entity update before the worm's own ground checks and states.
        super.update(dTime);

        // The flags come from the previous update, so the shake starts one update after the head
        // crosses the ground.
        if (justEnteredGround || justLeftGround) {
            Camera.addModifier(new CameraModifierShake(0.15f, 3f, 0f, 0.7f));
        }

        // Samples three trail points one unit apart behind the head; fewer come back while the
        // trail is shorter than three units.
        va.getIntermediatePositions(3, 1f, bodyIOCPositions, 0f);
        // Adds checkers when more points were sampled than there are checkers, and removes surplus
        // ones from the front, so checker i always pairs with point i.
        for (int diff = bodyIOCPositions.size() - bodyGroundIOCs.size(); diff > 0; diff--) {
            bodyGroundIOCs.add(new InOutChecker<GroundAndBackdropUserData>(GroundAndBackdropUserData.class));
        }

        for (int diff = bodyIOCPositions.size() - bodyGroundIOCs.size(); diff < 0; diff++) {
            bodyGroundIOCs.remove(0);
        }

        // Fully outside only if none of the sampled body points is in the ground; the head is
        // checked separately and does not count here.
        isFullyOutside = true;

        for (int i1 = 0; i1 < bodyGroundIOCs.size(); i1++) {
            InOutChecker<GroundAndBackdropUserData> ioc = bodyGroundIOCs.get(i1);
            ioc.update(dTime, bodyIOCPositions.get(i1).first);
            if (ioc.isIn()) {
                isFullyOutside = false;
            }
        }

        // Cleared before the comparison below, so they stay true for at most one update.
        justEnteredGround = false;
        justLeftGround = false;

        // Compares the head's in-ground state before this frame's head check with the state
        // recorded last frame.
        if (wasHeadInGround != headGroundIOC.isIn()) {
            // Leaving plays wormLeaveGround and entering plays wormEnterGround, at the worm
            // position.
            String filename;
            if (wasHeadInGround) {
                filename = "wormLeaveGround";
            } else {
                filename = "wormEnterGround";
            }

            SoundManager.playSound(filename, 0.3f, d.position);
            // Exactly one of the two flags becomes true when the state changed.
            justLeftGround = wasHeadInGround;
            justEnteredGround = !wasHeadInGround;
        }

        // Recorded now, before headGroundIOC is updated below, so the next update compares against
        // this update's value.
        wasHeadInGround = headGroundIOC.isIn();

        // States run first on the inputs gathered since the last update; the head check and the
        // trail vertex come after and feed the next update.
        sm.update(dTime);
        smMouth.update(dTime);
        hurtTimer.update(dTime);
        // Rays from the current position decide whether the head is in the ground.
        headGroundIOC.update(dTime, d.position);
        // Adds a trail vertex only when dir changed since the last stored one.
        va.add(d.position, dir);
        va.update(dTime);
    }

    /**
     * Changes into a soul.
     *
     * @param withDeath is this change occurring after death?
     */
    private void changeToSoul(boolean withDeath) {
        // Without a hero nothing happens; with one, a token built with a copy of the current
        // position performs the switch to a soul.
        if (hero != null) {
            Hero.ChangeToSoulToken ctst = hero.new ChangeToSoulToken(new SoulFactory(), this, hero, new Vector2(d.position), withDeath);
            ctst.change();
        }
    }

    @Override
    protected Body createBody(Vector2 position) {
        // The body is dynamic because its velocity is set directly and it is pushed by forces and
        // gravity in flight.
        return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 0f, false);
    }

    @Override
    public boolean isDead() {
        // Only "vanished" counts as dead, so a dying or vanishing worm is still updated and drawn.
        return sm.isActive("vanished");
    }

    @Override
    public Vector2 getCenterPosition() {
        return d.position;
    }

    @Override
    public Vector2 getVelocity() {
        // The same mutable vector that the states overwrite each update, not a snapshot.
        return principalVelocity;
    }

    @Override
    public CameraStyle getCameraStyle() {
        // The velocity-based style is fed by getVelocity, that is, by principalVelocity.
        return CameraStyle.VelocityBased;
    }

    @Override
    public float getZoomOffset() {
        return 0f;
    }

    @Override
    public float getZoomMultiplicator() {
        return 0.66f;
    }

    @Override
    public float getZoomSpeed() {
        return 1f;
    }

    @Override
    public void left(boolean on) {
        left = on;
    }

    @Override
    public void right(boolean on) {
        right = on;
    }

    @Override
    public void actionA(boolean on) {
        actionA = on;
    }

    @Override
    public void actionB(boolean on) {
        actionB = on;
    }

    @Override
    public int getZ() {
        return 99999;
    }

    @Override
    public void onControlStart() {

    }

    @Override
    public void onControlEnd() {

    }

    @Override
    public void setFluid(Fluid<?> fluid) {

    }

    @Override
    public void changeTo(Hero h, Soul soul) {

    }

    @Override
    public MusicChoice getMusicChoice() {
        return null;
    }

    public float getTimeScale() {
        // 0.2 while dying, otherwise 0.5.
        return sm.isActive("dying") ? 0.2f : 0.5f;
    }

    public float getTimeScaleSpeed() {
        return 0.5f;
    }

    public float getDirection() {
        return dir;
    }

    /**
     * Data about a worm.
     */
    public static class WormData extends EntityData {
        /**
         * Initial facing in radians, copied into the worm's dir by the constructor.
         */
        private final float dir;

        /**
         * Constructor.
         *
         * @param position the worm's position
         * @param dir      the initial direction of the worm
         */
        public WormData(Vector2 position, float dir) {
            super(position, 3);
            this.dir = dir;
        }
    }

    /**
     * Point-in-ground test by ray parity: it counts the matching fixtures a ray crosses from the
     * position to a reference point, and an odd count means inside.
     */
    private class InOutChecker<T> {

        private boolean isIn;
        private int numHits;
        /**
         * The parity test holds only while this single reference point lies outside every matching
         * fixture.
         */
        private final Vector2[] referencePositions = new Vector2[]{new Vector2(-100, -100)};
        /**
         * Counts each reported fixture whose user data is an instance of c; returning 1 keeps the
         * ray at full length, so every crossed fixture is reported.
         */
        private final RayCastCallback rayCB = new RayCastCallback() {
            @Override
            public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
                Object udb = fixture.getUserData();

                // Fixtures without user data or of another type do not count.
                if (udb != null && c.isAssignableFrom(udb.getClass())) {
                    numHits++;
                }

                return 1;
            }
        };
        private final Class c;

        public InOutChecker(Class c) {
            this.c = c;
        }

        public boolean isIn() {
            return isIn;
        }

        /**
         * The position is in only if the ray to every reference point crosses an odd number of
         * matching fixtures.
         */
        public void update(float dTime, Vector2 position) {
            boolean tmpIsIn = true;

            for (Vector2 rp : referencePositions) {
                // A position within 0.01 of the reference point casts no ray and keeps that
                // reference counted as in.
                if (!position.epsilonEquals(rp, 0.01f)) {
                    numHits = 0;
                    SL.get(Simulator.class).getWorld().rayCast(rayCB, position, rp);

                    // Zero or any even number of crossings, such as entering and leaving one piece
                    // of ground, means outside.
                    if (numHits % 2 != 1) {
                        tmpIsIn = false;
                    }
                }
            }

            // The result replaces the previous one outright; it does not depend on earlier
            // updates.
            isIn = tmpIsIn;
        }
    }

    /**
     * Trail of (position, direction) pairs, oldest first and newest last, walked backwards from
     * the head to place body points.
     */
    private class VertexAdder {
        private final ArrayList<Pair<Vector2, Float>> vertices = new ArrayList<>();

        public VertexAdder(Vector2 initialPosition, float initialDir) {
            // Seeds the trail with the worm's current position and direction, so later calls
            // always find a last vertex.
            vertices.add(new Pair<Vector2, Float>(new Vector2(d.position), dir));
        }

        public void add(Vector2 pos, float dir) {
            // Appends a copy of the worm position only when the direction changed; straight
            // movement adds nothing, and the stretch from the head back to the last vertex covers
            // it.
            if (dir != vertices.get(vertices.size() - 1).second) {
                vertices.add(new Pair<Vector2, Float>(new Vector2(d.position), dir));
            }
        }

        public void update(float dTime) {
            // Keeps at most 150 vertices by dropping the oldest, so the list never becomes empty.
            while (vertices.size() > 150) {
                vertices.remove(0);
            }
        }

        /**
         * Walks from the head back through the vertices, emitting a point each time dist has been
         * covered along the path; the first point lies dist plus offset behind the head. It stops
         * after num points or at the trail's end, clears r first, and returns how many vertices
         * were passed.
         */
        private int getIntermediatePositions(int num, float dist, List<Pair<Vector2, Float>> r, float offset) {
            r.clear();
            int curSegmentIndex = 0;
            // A negative offset shortens the first step: with dist 0.8 and offset -0.4 the first
            // point is 0.4 behind the head.
            float leftToMoveForSegment = dist + offset;
            // The path starts at the live head position, so the newest stretch always reaches the
            // head.
            Vector2 lastVertex = d.position;
            int curVertexIndex = 0;
            for (int i = vertices.size() - 1; i >= 0; i--) {
                Pair<Vector2, Float> p = vertices.get(i);
                boolean next = false;
                do {
                    final float edgeDist = p.first.dst(lastVertex);
                    // A point falls on this edge when the remaining distance is shorter than the
                    // edge. Head (0,0) with one vertex at (-2.5,0), dist 1 and num 3 gives (-1,0)
                    // and (-2,0), then runs out with 0.5 left.
                    if (leftToMoveForSegment < edgeDist) {
                        final float ratio = (leftToMoveForSegment) / edgeDist;
                        final Vector2 interpol = new Vector2(
                                (1 - ratio) * lastVertex.x + ratio * p.first.x,
                                (1 - ratio) * lastVertex.y + ratio * p.first.y);
                        // A positive offset also drops whole points, one for each unit of offset.
                        if (offset > 0) {
                            offset -= 1f;
                        } else {
                            r.add(new Pair<Vector2, Float>(interpol, p.second));
                            curSegmentIndex++;
                            if (curSegmentIndex >= num) {
                                return curVertexIndex;
                            }
                        }

                        // After a point the next one is a full dist further along, measured from
                        // this point.
                        leftToMoveForSegment = dist;
                        lastVertex = interpol;
                    } else {
                        // The edge is too short, so its length is carried over and the walk moves
                        // to the next older vertex.
                        leftToMoveForSegment -= edgeDist;
                        lastVertex = p.first;
                        curVertexIndex++;
                        next = true;
                    }

                } while (!next);
            }

            // Reached when the trail ends before num points were found, so r can hold fewer than
            // num.
            return curVertexIndex;
        }
    }

    /**
     * Draws the worm from trail samples and the state machines, and keeps the pooled ground marks.
     */
    private class WormRepresentation extends Representation {

        private int firstPartIndex;
        /**
         * Body segments drawn while not vanishing; vanishing reduces the count to zero over its
         * second.
         */
        private final int MAX_NUM_PARTS = 15;
        /**
         * Refilled each update, index 0 being the segment nearest the head.
         */
        List<Pair<Vector2, Float>> drawPositions = new LinkedList<Pair<Vector2, Float>>();
        private final TextureRegion[] wormEnds = new TextureRegion[]{
                TextureLoader.loadPacked("entities", "wormEnd1"),
                TextureLoader.loadPacked("entities", "wormEnd2"),
                TextureLoader.loadPacked("entities", "wormEnd3"),
                TextureLoader.loadPacked("entities", "wormEnd4")};
        private final TextureRegion[] wormParts = new TextureRegion[]{
                TextureLoader.loadPacked("entities", "wormPart1"),
                TextureLoader.loadPacked("entities", "wormPart2")};
        private final TextureRegion wormHeadBase = new TextureRegion(TextureLoader.loadPacked("entities", "wormHeadBase"));
        private final TextureRegion wormUpperHead = new TextureRegion(TextureLoader.loadPacked("entities", "wormUpperHead"));
        private final TextureRegion wormLowerHead = new TextureRegion(TextureLoader.loadPacked("entities", "wormLowerHead"));
        private final TextureRegion wormRound = new TextureRegion(TextureLoader.loadPacked("entities", "wormRound"));
        private final TextureRegion wormHealth = new TextureRegion(TextureLoader.loadPacked("entities", "wormHealth"));
        private final TextureRegion wormHealthBG = new TextureRegion(TextureLoader.loadPacked("entities", "wormHealthBG"));
        private final TextureRegion wormHealthPulse = new TextureRegion(TextureLoader.loadPacked("entities", "wormHealthPulse"));
        private final float MARK_TIME = 0.06f;
        private float markTimer = 0f;
        private final TextureRegion[] wormMarks = new TextureRegion[]{
                TextureLoader.loadPacked("entities", "wormMark1"),
                TextureLoader.loadPacked("entities", "wormMark2")};
        /**
         * 200 marks are created up front and recycled; when the pool is empty no new marks appear.
         */
        private final List<Mark> markPool = new LinkedList<Mark>();
        private final List<Mark> activeMarks = new LinkedList<Mark>();
        /**
         * Swaps the two part textures while the vanishing count is odd, so the alternating pattern
         * stays put as segments slide toward the head and drop off.
         */
        private boolean switchWormParts = false;
        /**
         * Drives the moving pulse along the health segments, at 7 per second or 10 with actionA.
         */
        private float pulseTimer = 0f;
        private final CatmullRomSpline<Vector2> healthSpline = new CatmullRomSpline<Vector2>();
        private final CatmullRomSpline<Vector2> maxHealthSpline = new CatmullRomSpline<Vector2>();

        public WormRepresentation() {
            visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return d.position.y;
                }

                @Override
                public float getX() {
                    return d.position.x;
                }
            }, 30, 30);

            // Fills the mark pool once.
            for (int i = 0; i < 200; i++) {
                markPool.add(new Mark());
            }

        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);

            // Nothing of the body or head is drawn once vanished.
            if (!isDead()) {
                // Dying restarts the batch with a value easing from 0 to -0.5 over the dying time;
                // a running hurt timer uses 1 to 0 instead.
                if (sm.isActive("dying")) {
                    sb.end();
                    sb.beginWith(EasingUtils.linear(0f, -0.5f, sm.percentageFinished()), 1f);
                } else if (!hurtTimer.isFinished()) {
                    sb.end();
                    sb.beginWith(EasingUtils.linear(1f, 0f, hurtTimer.percentageFinished()), 1f);
                }
                final int size = drawPositions.size();
                int minHealthIndex = size - 1;
                int maxHealthIndex = 0;
                // Health pass from tail to head: segments that are not end pieces get a filled or
                // background health sprite.
                for (int i = size - 1; i >= firstPartIndex; i--) {
                    final Pair<Vector2, Float> p = drawPositions.get(i);
                    boolean drawHealth = true;
                    // Segments drawn as end pieces get no health sprite: while vanishing the last
                    // three, otherwise indices 11 and up once there are at least 12.
                    if (sm.isActive("vanishing") && i > size - 4) {
                        drawHealth = false;
                    } else if (size >= 12 && i > 10) {
                        drawHealth = false;
                    }

                    if (drawHealth) {
                        // Segment i is filled when i / min(10, size-1) is at most health/10 and it
                        // is not among the last three. With 15 segments and health 5, indices 0 to
                        // 5 are filled and 6 to 10 show the background.
                        final int a = Math.min(10, size - 1);
                        final float diff;
                        if ((a - firstPartIndex) == 0) {
                            diff = 0;
                        } else {
                            diff = (i - firstPartIndex) / (float) (a - firstPartIndex);
                        }
                        // Filled segments widen the index range that the pulse runs over.
                        if (i < size - 3 && diff <= (health / MAX_HEALTH)) {
                            DrawUtils.draw(sb, wormHealth, 8f * p.first.x, 8f * p.first.y, p.second - (float) Math.PI / 2f);
                            minHealthIndex = Math.min(minHealthIndex, i);
                            maxHealthIndex = Math.max(maxHealthIndex, i);
                        } else {
                            DrawUtils.draw(sb, wormHealthBG, 8f * p.first.x, 8f * p.first.y, p.second - (float) Math.PI / 2f);
                        }
                    }
                }

                // True exactly when at least one filled segment was drawn, since a filled index is
                // always below size-3.
                if (minHealthIndex != size - 1 || maxHealthIndex != 0) {
                    final int diff = maxHealthIndex - minHealthIndex;
                    int index = minHealthIndex;
                    if (diff != 0) {
                        // The pulse cycles over the filled range: min 0, max 5 and pulseTimer 1
                        // give round(90/5) % 5 = 3, so index 3.
                        index = (Math.round((pulseTimer * 90) / diff) % diff) + minHealthIndex;
                    }
                    final Pair<Vector2, Float> p = drawPositions.get(index);
                    DrawUtils.draw(sb, wormHealthPulse, 8f * p.first.x, 8f * p.first.y, p.second - (float) Math.PI / 2f);
                }

                // Body pass from tail to head, alternating the two part textures by index parity.
                for (int i = size - 1; i >= firstPartIndex; i--) {
                    final Pair<Vector2, Float> p = drawPositions.get(i);
                    // With switchWormParts, even indices take the second texture and odd ones the
                    // first.
                    int index = i % 2;
                    if (switchWormParts) {
                        if (index == 0) {
                            index = 1;
                        } else {
                            index = 0;
                        }
                    }

                    TextureRegion tr = wormParts[index];
                    // Vanishing uses end textures 0 to 2 for the last three segments; otherwise
                    // indices 11 to 14 use end textures 0 to 3.
                    if (sm.isActive("vanishing") && i > size - 4) {
                        tr = wormEnds[i - (size - 3)];
                    } else if (size >= 12 && i > 10) {
                        tr = wormEnds[i - 11];
                    }

                    DrawUtils.draw(sb, tr, 8f * p.first.x, 8f * p.first.y, p.second - (float) Math.PI / 2f);
                }

                final float px = getPP(d.position.x, 0f);
                final float py = getPP(d.position.y, 0f);

                // While vanishing only a round piece two units ahead is drawn in place of the
                // head.
                if (sm.isActive("vanishing")) {
                    DrawUtils.draw(sb, wormRound,
                            (float) Math.cos(dir) * 2f + px,
                            (float) Math.sin(dir) * 2f + py,
                            dir);
                } else {
                    // Closed jaws are rotated 0.4 radians in opposite directions, and open ones
                    // are drawn along dir.
                    float cr = 0f;
                    if (smMouth.isActive("closed")) {
                        cr = 0.4f;
                    }
                    float upperRot = dir;
                    float lowerRot = dir;
                    DrawUtils.draw(sb, wormHeadBase, (float) Math.cos(dir) + px, (float) Math.sin(dir) + py, dir);
                    upperRot -= cr;
                    lowerRot += cr;
                    DrawUtils.draw(sb, wormUpperHead,
                            (float) Math.cos(upperRot) * 5f + px + (float) Math.cos((float) Math.PI / 2f + upperRot) * 4f,
                            (float) Math.sin(upperRot) * 5f + py + (float) Math.sin((float) Math.PI / 2f + upperRot) * 4f,
                            upperRot);
                    DrawUtils.draw(sb, wormLowerHead,
                            (float) Math.cos(lowerRot) * 2f + px - (float) Math.cos((float) Math.PI / 2f + lowerRot) * 5f,
                            (float) Math.sin(lowerRot) * 2f + py - (float) Math.sin((float) Math.PI / 2f + lowerRot) * 5f,
                            lowerRot);
                }
            }
            // Closes the special batch started above for the dying or hurt case before marks are
            // drawn normally.
            if (sm.isActive("dying")) {
                sb.endWith();
                sb.begin();
            } else if (!hurtTimer.isFinished()) {
                sb.endWith();
                sb.begin();
            }

            final int s = activeMarks.size();
            for (int i = 0; i < s; i++) {
                Mark m = activeMarks.get(i);
                // Alpha falls linearly with the remaining time: ttl 0.9 of 1.8 gives 0.5.
                sb.setColor(1f, 1f, 1f, m.ttl / Mark.TTL);
                DrawUtils.draw(sb, wormMarks[m.type], getPP(m.position.x, -4f), getPP(m.position.y, -4f));
            }

            // Restores the batch colour changed by the mark alpha.
            sb.setColor(Color.WHITE);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            // Fifteen segments unless vanishing reduces the count below.
            int numParts = MAX_NUM_PARTS;

            float offset = 0f;
            float dist = 0.8f;
            switchWormParts = false;
            // With t the vanishing progress, t 0.5 gives floor(7.5) = 7 segments, fraction 0.5, an
            // offset of 0.4 and switched parts because 7 is odd.
            if (sm.isActive("vanishing")) {
                final float t = sm.percentageFinished();
                // Drops one segment each time 15t passes a whole number, reaching zero at the end.
                numParts = (int) Math.floor((1 - t) * MAX_NUM_PARTS);
                // Fractional part of 15t, which slides the segments toward the head between two
                // drops.
                final float f = (MAX_NUM_PARTS * t) - (long) (MAX_NUM_PARTS * t);
                switchWormParts = numParts % 2 == 1;
                offset = f * dist;
            }

            if (numParts > 0) {
                // The negated offset moves every sample closer to the head by up to one segment
                // spacing.
                va.getIntermediatePositions(numParts, dist, drawPositions, -offset);
            } else {
                drawPositions.clear();
            }

            // Ground marks appear only while the head is in the ground, and the timer only runs
            // then.
            if (headGroundIOC.isIn) {
                // Once the timer runs out, two marks are spawned and MARK_TIME is added back, so
                // long updates produce at most one burst each.
                if (markTimer <= 0) {
                    final int numMarks = 2;
                    for (int i = 0; i < numMarks; i++) {
                        if (!markPool.isEmpty()) {
                            final Mark m = markPool.remove(0);
                            // Each mark is placed one unit from the worm centre, in a random
                            // direction within 90 degrees of dir.
                            final float markDir = MathUtils.random(dir - (float) Math.PI / 2f, dir + (float) Math.PI / 2f);
                            final int markIndex = MathUtils.random(1);
                            final float x = d.position.x + (float) Math.cos(markDir) * 1f;
                            final float y = d.position.y + (float) Math.sin(markDir) * 1f;
                            m.reset(markIndex, x, y);
                            activeMarks.add(m);
                            SL.get(ParticleManager.class).add("groundShake1", x, y);
                        }
                    }

                    // Added rather than set, so time left over from the previous interval is kept.
                    markTimer += MARK_TIME;
                }

                // Counts down only while the head stays in the ground.
                markTimer -= dTime;
            }

            int s = activeMarks.size();
            for (int i = 0; i < s; i++) {
                final Mark m = activeMarks.get(i);
                // Expired marks go back to the pool; the index and size are stepped back so no
                // mark is skipped after a removal.
                boolean toRemove = m.update(dTime);
                if (toRemove) {
                    activeMarks.remove(i);
                    i--;
                    s--;
                    markPool.add(m);
                }
            }

            // The pulse along the health bar runs faster while charging.
            float f = 7f;
            if (actionA) {
                f = 10f;
            }
            pulseTimer += f * dTime;
        }

        /**
         * Pooled ground mark that fades out over TTL seconds after each reset.
         */
        private class Mark {

            public static final float TTL = 1.8f;
            public float ttl;
            public int type;
            public final Vector2 position = new Vector2();

            public void reset(int type, float x, float y) {
                this.type = type;
                position.set(x, y);
                ttl = TTL;
            }

            /**
             * Counts down and reports true once the remaining time drops below zero.
             */
            public boolean update(float dTime) {
                ttl -= dTime;

                return ttl < 0;
            }
        }
    }
}
