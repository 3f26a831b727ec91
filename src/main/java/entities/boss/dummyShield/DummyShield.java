/*
 * Defines a shielded boss that walks on rails, run by a named state machine. It taunts and faces
 * the hero for 2 s, charges toward it, and then slides to a stop once the hero is behind it. A
 * boomerang striking from behind enters the hit state and costs a hitpoint; a frontal one is
 * deflected while the shield slams. After the third hit the boss dies, throws its shield as a
 * chunk and finally drops a key. A large sensor records the hero once, a body sensor damages the
 * hero by current speed, and a small circle acts as the boomerang target. moveXOnRail, the
 * representation's draw and update, and the contact handlers all branch on the active state name.
 */
package entities.boss.dummyShield;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import control.IControllable;

import entities.IHitCB;
import entities.ISpeaker;
import entities.Key;
import entities.advancedWalker.AdvancedWalker;
import entities.chunks.RectangularChunk;
import entities.factories.EntityAssembler;
import entities.hero.Boomerang;
import entities.hero.Hero;
import entities.hero.IBoomerangTarget;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import rail.RailCart;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DrawUtils;
import utils.DynamicVisualArea;
import utils.EasingUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.TextureLoader;
import utils.Timer;

public class DummyShield extends AdvancedWalker<DummyShield.DummyShieldData> implements IControllable, ISpeaker, IScriptable {

    /**
     * This is the horizontal speed while charging, and the value the stopping state eases down
     * from.
     */
    private static final float CHARGE_SPEED = 12.5f;

    private boolean actionA;

    private Object actionB;

    private boolean left;

    private boolean right;

    /**
     * Holds the boss phase by name. Drawing, animation, movement and contact handling all query it
     * with isActive, so state names must match everywhere.
     */
    private final StateMachine stateMachine = new StateMachine();

    /**
     * This stays null until the hero first enters the large detection sensor. Taunting and
     * charging aim at the hero only once it is set.
     */
    private Hero hero = null;

    /**
     * Each entry into the hit state decrements this; at 0 the hit state hands over to dying, so
     * three hits from behind end the fight.
     */
    private int hitpoints = 3;

    private final Timer shieldSlamTimer = new Timer(0.8f, true);

    private class DummyRepresentation extends AdvancedWalkerRepresentation {

        private final Animator animator = new Animator();

        private final TextureRegion shield = TextureLoader.loadPacked("entities", "dummyShieldShield");

        public DummyRepresentation() {
            super();
            this.visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {

                @Override
                public float getY() {
                    return d.position.y;
                }

                @Override
                public float getX() {
                    return d.position.x;
                }
            }, 2.98f, 1.8f);
            animator.set("dummyIdle");
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
            if (!hidden) {
                float px = getPP(d.position.x, 0);
                float py = getPP(d.position.y, 8.6f);
                // In the hit state the body sprite is drawn in its own batch pass. beginWith gets
                // 1 minus the state's progress, so that value falls from 1 to 0 over the 0.9 s.
                // The batch is ended and restarted around this draw so the later draws return to
                // the normal pass.
                if (stateMachine.isActive("hit")) {
                    sb.end();
                    sb.beginWith(1 - stateMachine.percentageFinished(), 1);
                    animator.draw(sb, px, py, !d.facingRight);
                    sb.endWith();
                    sb.begin();
                } else {
                    animator.draw(sb, px, py, !d.facingRight);
                }
                // shield
                if (!stateMachine.isActive("dying") && !stateMachine.isActive("dead")) {
                    float oox = stateMachine.isActive("charging") ? 1 : 0;
                    float ox;
                    if (d.facingRight) {
                        ox = 3 + oox;
                    } else {
                        ox = -2 - oox;
                    }
                    float oy = -9;
                    float pivotX = d.facingRight ? -4 : shield.getRegionWidth() + 4;
                    float pivotY = shield.getRegionHeight() / 2;
                    float rot = 0;
                    // The slam swing takes priority over the hit tilt, and both rotate about the
                    // same mirrored pivot.
                    if (!shieldSlamTimer.isFinished()) {
                        float t = shieldSlamTimer.percentageFinished();
                        float baseRotScale;
                        if (t < 0.1f) {
                            baseRotScale = EasingUtils.inOutCubic(0, 1, (t / 0.1f));
                        } else {
                            baseRotScale = EasingUtils.inOutCubic(1, 0, ((t - 0.1f) / 0.9f));
                        }
                        // swing by up to 60 degrees (in radians) towards the facing direction
                        if (d.facingRight) {
                            rot = baseRotScale * 1.0471976f;
                        } else {
                            rot = -baseRotScale * 1.0471976f;
                        }
                    } else if (stateMachine.isActive("hit")) {
                        float t = stateMachine.percentageFinished();
                        float baseRotScale = 1;
                        // The hit tilt eases in over the first 20% of the state, holds until 80%,
                        // then eases out. For example, at t = 0.5 neither branch runs and the full
                        // 0.314 rad tilt applies. Its sign is opposite to the slam, so the shield
                        // tips back.
                        if (t < 0.2f) {
                            baseRotScale = EasingUtils.outQuad(0, 1, (t / 0.2f));
                        } else if (t > 0.8f) {
                            baseRotScale = EasingUtils.inOutCubic(1, 0, ((t - 0.8f) / 0.2f));
                        }
                        // tilt back by up to 18 degrees (in radians) while hit
                        if (d.facingRight) {
                            rot = -baseRotScale * 0.31415927f;
                        } else {
                            rot = baseRotScale * 0.31415927f;
                        }
                    }

                    DrawUtils.draw(sb, shield, px + ox, py + oy, pivotX, pivotY, rot);
                }
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            Vector2 relVel = getRelativeVelocity();
            // This runs only on ground, where the hit and dying/dead animations override movement.
            // If the boss is moving in any other state, such as taunting, no branch matches and
            // the current animation continues.
            if (getGroundType() != RailCart.GroundType.None) {
                if (stateMachine.isActive("hit")) {
                    animator.set("dummyShieldHit");
                } else if (stateMachine.isActive("dying") || stateMachine.isActive("dead")) {
                    animator.set("dummyHitFromBehind");
                } else {
                    if (Math.abs(relVel.x) > 0.01f) {
                        if (stateMachine.isActive("charging")) {
                            animator.set("dummyShieldRun");
                        } else if (stateMachine.isActive("stopping")) {
                            animator.set("dummyShieldSlide");
                        }
                    } else {
                        animator.set("dummyShieldIdle");
                    }
                }
            }
            animator.update(dTime);
        }
    }

    boolean isDead = false;

    private int zOrder = 0;

    private boolean hidden = false;

    public DummyShield(DummyShieldData data) {
        super(data, null, new Vector2(0, 0 - 1.79f / 2f), RailCart.EndBehaviour.DropOff, 9 - 0.4f);
        // This sensor circle of radius 12.4 catches the hero's first approach. Its handler removes
        // itself once the hero is stored, since it only needs to record the hero once.
        Fixture sensor = Box2DUtils.createCircleFixture(body, 12.4f, 1, 1, FC.Enemy, new FC[] {FC.Hero}, true, this);
        SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(sensor, Hero.class) {

            @Override
            protected void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB, Hero e) {
                hero = e;
            }

            @Override
            public boolean removeMe() {
                return hero != null;
            }
        });
        Box2DUtils.createWalkerFixture(body, 0.88f, 1.79f, 160, 0.0f, FC.Enemy, new FC[] {FC.Solid}, false, this);
        Fixture heroSensor = Box2DUtils.createWalkerFixture(body, 0.88f, 1.79f, 160, 0.0f, FC.Enemy, new FC[] {FC.Hero}, true, this);
        SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(heroSensor, IHitCB.class) {

            @Override
            public boolean removeMe() {
                return stateMachine.isActive("dead");
            }

            @Override
            public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB, IHitCB e) {
                super.onBegin(contact, fixtureA, fixtureB, e);
                // Contact hurts the hero only outside dying, dead and hit, with damage set to half
                // the current body speed. For example, a full 12.5 charge deals 6.25, while
                // standing still deals 0.
                if (e.canBeHit() && !stateMachine.isActive("dying") && !stateMachine.isActive("dead") && !stateMachine.isActive("hit")) {
                    e.hit(new Vector2(DummyShield.this.d.position), body.getLinearVelocity().len() / 2f);
                }
            }
        });
        // A small sensor at the centre serves as the boomerang target; which side the boomerang
        // arrives from decides between damage and deflection.
        Box2DUtils.createCircleFixture(body, 0.5f, new Vector2(0, 0), 1f, 1f, FC.Enemy, new FC[] {
            FC.Boomerang, FC.Hero}, true, new IBoomerangTarget() {

                private final Vector2 targetPos = new Vector2();

                @Override
                public Vector2 getPosition() {
                    targetPos.set(DummyShield.this.d.position.x, DummyShield.this.d.position.y);
                    return targetPos;
                }

                @Override
                public void hit(Boomerang boomerang) {
                    // A hit counts only from behind: the boomerang must be left of a right-facing
                    // boss or right of a left-facing one. Any other case, including an equal x,
                    // deflects the boomerang at 45 or 135 degrees and starts the shield slam.
                    boolean hit = (boomerang.getPosition().x < DummyShield.this.d.position.x && DummyShield.this.d.facingRight || boomerang.getPosition().x > DummyShield.this.d.position.x
                            && !DummyShield.this.d.facingRight);
                    if (hit) {
                        stateMachine.setState("hit");
                    } else {
                        boomerang.deflect(DummyShield.this.d.facingRight ? (float) Math.PI / 4 : (float) ((3.0 / 4) * Math.PI));
                        shieldSlamTimer.reset();
                    }
                }

                @Override
                public boolean isAimableAt(Vector2 fromPosition) {
                    return !stateMachine.isActive("dying") && !stateMachine.isActive("dead");
                }
            });
        // Taunting turns to face the hero every frame while the hero is known, then after 2 s the
        // timed state moves on to charging.
        stateMachine.addState("taunting", new StateMachine.TimedState(2, "charging") {

            @Override
            public String onUpdate(float dTime) {
                if (hero != null) {
                    data.facingRight = hero.getPosition().x > data.position.x;
                }
                return null;
            }
        });
        stateMachine.addState("charging", new StateMachine.BaseState() {

            private boolean toRight;

            @Override
            public void onEnter(Object payload) {
                // The direction is fixed on entry. If no hero is known yet, toRight keeps its
                // previous value, false at first, so the charge goes left.
                if (hero != null) {
                    toRight = hero.getPosition().x > data.position.x;
                }
            }

            @Override
            public String update(float dTime) {
                // The flag is set again every frame and cleared only by stopping's onLeave or
                // hit's onEnter. Charging ends only when the boss is attached to a rail and the
                // hero has fallen behind the charge direction.
                if (toRight) {
                    right = true;
                } else {
                    left = true;
                }
                if (rc.isAttached() && hero != null) {
                    if (toRight && hero.getPosition().x < data.position.x) {
                        return "stopping";
                    } else if (!toRight && hero.getPosition().x > data.position.x) {
                        return "stopping";
                    }
                }
                return null;
            }
        });
        stateMachine.addState("stopping", new StateMachine.TimedState(0.9f, "taunting") {

            // The direction flags stay set during stopping so moveXOnRail can apply the decaying
            // speed. This 0.1 s timer re-arms itself in its delegate, giving one dust puff per
            // tick on a side picked by the sign of the x velocity.
            private final Timer t;
            {
                t = new Timer(0.1f, new Timer.Delegate() {

                    @Override
                    public void fire(Timer t) {
                        if (body.getLinearVelocity().x > 0) {
                            showLeftDust(MathUtils.offsetVector2(data.position, 0.5f, -0.65f));
                        } else {
                            showRightDust(MathUtils.offsetVector2(data.position, -0.5f, -0.65f));
                        }
                        t.reset();
                    }
                });
            }

            @Override
            public String onUpdate(float dTime) {
                t.update(dTime);
                return null;
            }

            @Override
            public void onLeave() {
                // Clearing both flags ends the slide before taunting, so the next charge starts
                // with no direction held.
                left = right = false;
            }
        });
        stateMachine.addState("hit", new StateMachine.TimedState(0.9f, "taunting") {

            @Override
            public void onEnter(Object payload) {
                // Entering this state costs a hitpoint and stops movement. After 0.9 s it returns
                // to taunting, unless hitpoints reached 0, in which case the first update already
                // moves to dying.
                hitpoints--;
                left = right = false;
            }

            @Override
            public String onUpdate(float dTime) {
                return hitpoints == 0 ? "dying" : null;
            }
        });
        stateMachine.addState("dying", new StateMachine.TimedState(1.9f, "dead") {

            @Override
            public void onEnter(Object payload) {
                // The shield is thrown as a chunk, upward and toward the facing direction.
                Vector2 vel = new Vector2(data.facingRight ? 1 : -1, 1);
                SL.get(EntityAssembler.class).assemble(
                        new RectangularChunk.RectangularChunkData(
                                new Vector2(data.position.x, data.position.y), vel, 4, "dummyShieldShield", 0.2f, 0.7f, 0.6f, 1));
            }
        });
        stateMachine.addState("dead", new StateMachine.BaseState() {

            @Override
            public void onEnter(Object payload) {
                // The key is placed half a unit ahead of the facing and one unit up. Reaching dead
                // also makes the hero contact handler report removeMe.
                float offset = data.facingRight ? 0.5f : -0.5f;
                Key key = (Key) SL.get(EntityAssembler.class).assemble(
                        new Key.KeyData(new Vector2(data.position.x + offset, data.position.y + 1), 555, false, Key.KeyData.Type.Blue, "wonDummyShieldFight"));
            }
        });
        // The fight loop starts at once; taunting does not wait for the hero to be detected.
        stateMachine.setState("taunting");
        this.setRepresentation(new DummyRepresentation());
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody);
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
        stateMachine.update(dTime);
        shieldSlamTimer.update(dTime);
    }

    @Override
    public boolean isDead() {
        return isDead;
    }

    @Override
    public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
        return super.actOn(so);
    }

    @Override
    protected float moveXInAir(float dTime, float oldVx) {
        // Airborne movement reuses the rail logic, so charge and slide speeds continue off a rail
        // end.
        return moveXOnRail();
    }

    @Override
    protected float moveXOnRail() {
        float xSpeed = 0;
        float baseSpeed = 0;
        // The speed magnitude depends on the state: 12.5 when charging, eased from 12.5 to 0 over
        // the 0.9 s of stopping and snapped to 0 below 0.1, and 0 otherwise. The held flag
        // supplies only the sign and the facing.
        if (stateMachine.isActive("charging")) {
            baseSpeed = CHARGE_SPEED;
        } else if (stateMachine.isActive("stopping")) {
            baseSpeed = EasingUtils.outQuad(CHARGE_SPEED, 0, stateMachine.percentageFinished());
            if (baseSpeed < 0.1f) {
                baseSpeed = 0;
            }
        }
        if (right) {
            d.facingRight = true;
            xSpeed = baseSpeed;
        } else if (left) {
            d.facingRight = false;
            xSpeed = -baseSpeed;
        }
        // While dying and attached to a slope, the speed is forced to a fixed 3 whose sign follows
        // the slope type, overriding the flags.
        if (stateMachine.isActive("dying") && rc.isAttached()) {
            if (rc.getGroundType() == RailCart.GroundType.LeftSlope) {
                xSpeed = -3;
            } else if (rc.getGroundType() == RailCart.GroundType.RightSlope) {
                xSpeed = 3;
            }
        }
        return xSpeed;
    }

    @Override
    protected float moveY(float dTime, float oldVy) {
        return oldVy;
    }

    @Override
    protected boolean shouldLeaveRail() {
        return false;
    }

    @Override
    public void left(boolean on) {
        this.left = on;
    }

    @Override
    public void right(boolean on) {
        this.right = on;
    }

    @Override
    public void actionA(boolean on) {
        this.actionA = on;
    }

    @Override
    public void actionB(boolean on) {
        this.actionB = on;
    }

    @Override
    public void onControlStart() {
    }

    @Override
    public void onControlEnd() {
    }

    @Override
    protected boolean canEnterRail() {
        return true;
    }

    /**
     * A reused vector: each call overwrites the same instance with a point 1.3 above the position
     * and returns it.
     */
    private final Vector2 speechbubbleTip = new Vector2();

    @Override
    public Vector2 getSpeechbubbleTip() {
        speechbubbleTip.set(d.position.x, d.position.y + 1.3f);
        return speechbubbleTip;
    }

    @Override
    public boolean isFacingRight() {
        return d.facingRight;
    }

    @Override
    public int getZ() {
        return zOrder;
    }

    /**
     * Spawn data injected by Simple XML from the position element and the facingRight and sid
     * attributes. The boss state and movement code rewrites facingRight during the fight.
     */
    public static class DummyShieldData extends AdvancedWalkerData {

        @Attribute
        boolean facingRight;

        public DummyShieldData(@Element(name = "position") Vector2 position, @Attribute(name = "facingRight") boolean facingRight, @Attribute(name = "sid") long sid) {
            super(position, sid);
            this.facingRight = facingRight;
        }
    }
}
