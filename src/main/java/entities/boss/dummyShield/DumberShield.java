/*
 * Defines a rail-walking enemy that is steered by IControllable direction flags and by script
 * commands. It carries a shield that slams any hittable thing it touches. moveXOnRail turns the
 * held left or right flag into a walk or run speed and sets the facing; movement in the air adds
 * no horizontal speed. A sensor fixture's contact handler deals each hit and restarts
 * shieldSlamTimer. draw then uses that timer to swing the shield while update picks the body
 * animation from ground contact and relative velocity. Script commands whose sid matches this
 * walker switch between walking and running, or hide the sprite.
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
import entities.advancedWalker.AdvancedWalker;
import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import rail.RailCart;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.HideSO;
import script.objects.MovementTypeSO;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DrawUtils;
import utils.DynamicVisualArea;
import utils.EasingUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.TextureLoader;
import utils.Timer;

public class DumberShield extends AdvancedWalker<DumberShield.DumberShieldData> implements IControllable, IScriptable {

    /**
     * Spawn data read through Simple XML constructor injection from the position element and the
     * facingRight and sid attributes. moveXOnRail later overwrites facingRight whenever a
     * direction is held.
     */
    public static class DumberShieldData extends AdvancedWalkerData {

        @Attribute
        boolean facingRight;

        public DumberShieldData(@Element(name = "position") Vector2 position, @Attribute(name = "facingRight") boolean facingRight, @Attribute(name = "sid") long sid) {
            super(position, sid);
            this.facingRight = facingRight;
        }
    }

    private boolean actionA;

    private Object actionB;

    private boolean left;

    private boolean right;

    private static final float RUN_SPEED = 6;

    private static final float WALK_SPEED = 4;

    /**
     * Drives the shield swing in draw. Each landed hit resets it, update advances it, and draw
     * rotates the shield only while it is unfinished.
     */
    private final Timer shieldSlamTimer = new Timer(0.8f, true);

    private class DumberRepresentation extends AdvancedWalkerRepresentation {

        private final Animator animator = new Animator();

        private final TextureRegion shield = TextureLoader.loadPacked("entities", "dummyShieldShield");

        public DumberRepresentation() {
            super();
            // The callback reads the live data position on every query, so the visual area follows
            // the walker without being refreshed.
            this.visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {

                @Override
                public float getY() {
                    return d.position.y;
                }

                @Override
                public float getX() {
                    return d.position.x;
                }
            }, 0.98f, 1.8f);
            animator.set("dumberShieldIdle");
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
            if (!hidden) {
                float px = getPP(d.position.x, 0);
                float py = getPP(d.position.y, 8.6f);
                animator.draw(sb, px, py, !d.facingRight);
                // shield
                float ox = d.facingRight ? 3 : -2;
                float oy = -9;
                float pivotX = d.facingRight ? -4 : shield.getRegionWidth() + 4;
                float pivotY = shield.getRegionHeight() / 2;
                float rot = 0;
                if (!shieldSlamTimer.isFinished()) {
                    float t = shieldSlamTimer.percentageFinished();
                    float baseRotScale;
                    // The swing peaks at one tenth of the timer, about 0.08 s of its 0.8 s, then
                    // eases back over the remaining nine tenths. For example, at t = 0.55 the
                    // second branch gets (0.55 - 0.1) / 0.9 = 0.5, which is halfway back.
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
                }

                DrawUtils.draw(sb, shield, px + ox, py + oy, pivotX, pivotY, rot);
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            Vector2 relVel = getRelativeVelocity();
            // An animation is chosen only on ground; in the air the last one keeps playing. A
            // relative x speed above 0.01 counts as moving, and the script-set movement type picks
            // the run or walk animation.
            if (getGroundType() != RailCart.GroundType.None) {
                if (Math.abs(relVel.x) > 0.01f) {
                    if (movementType == Hero.MovementType.Running) {
                        animator.set("dumberRunScared");
                    } else {
                        animator.set("dumberWalk");
                    }
                } else {
                    animator.set("dumberShieldIdle");
                }
            }
            animator.update(dTime);
        }
    }

    boolean isDead = false;

    private boolean hidden = false;

    private Hero.MovementType movementType = Hero.MovementType.Walking;

    public DumberShield(DumberShieldData data) {
        // The y offset of -1.79/2 is half the 1.79 height of the walker fixtures created below.
        super(data, null, new Vector2(0, 0 - 1.79f / 2f), RailCart.EndBehaviour.DropOff, 9 - 0.4f);
        // Two walker fixtures share one shape: a solid one that collides with FC.Solid, and a
        // sensor that only reports contact with the hero.
        Box2DUtils.createWalkerFixture(body, 0.88f, 1.79f, 160, 0.0f, FC.Enemy, new FC[] {FC.Solid}, false, this);
        Fixture heroSensor = Box2DUtils.createWalkerFixture(body, 0.88f, 1.79f, 160, 0.0f, FC.Enemy, new FC[] {FC.Hero}, true, this);
        // Each contact begin with a hittable IHitCB deals a hit of 15 from this walker's current
        // position and restarts the shield swing. The handler asks to be removed once isDead is
        // true.
        SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(heroSensor, IHitCB.class) {

            @Override
            public boolean removeMe() {
                return isDead;
            }

            @Override
            public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB, IHitCB e) {
                super.onBegin(contact, fixtureA, fixtureB, e);
                if (e.canBeHit()) {
                    e.hit(new Vector2(DumberShield.this.d.position), 15);
                    shieldSlamTimer.reset();
                }
            }
        });
        this.setRepresentation(new DumberRepresentation());
    }

    @Override
    protected boolean canEnterRail() {
        return true;
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody);
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
        shieldSlamTimer.update(dTime);
    }

    @Override
    public boolean isDead() {
        return isDead;
    }

    @Override
    public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
        // Parent handling runs first and its hook is returned unchanged. Movement type and hide
        // commands apply only when their sid equals this walker's data sid.
        ScriptManager.IPauseScriptHook parentHook = super.actOn(so);
        if (so instanceof MovementTypeSO) {
            MovementTypeSO mso = (MovementTypeSO) so;
            if (mso.sid == d.sid) {
                movementType = mso.type;
            }
        } else if (so instanceof HideSO) {
            HideSO hso = (HideSO) so;
            if (hso.sid == d.sid) {
                hidden = hso.enable;
            }
        }
        return parentHook;
    }

    @Override
    protected float moveXInAir(float dTime, float oldVx) {
        // The incoming oldVx is ignored, so no horizontal speed is applied while airborne.
        return 0;
    }

    @Override
    protected float moveXOnRail() {
        // Right wins when both flags are set. Facing changes only while a direction is held, so
        // releasing both keeps the last facing and gives speed 0.
        float xSpeed = 0;
        if (right) {
            d.facingRight = true;
            if (movementType == Hero.MovementType.Running) {
                xSpeed = RUN_SPEED;
            } else {
                xSpeed = WALK_SPEED;
            }
        } else if (left) {
            d.facingRight = false;
            if (movementType == Hero.MovementType.Running) {
                xSpeed = -RUN_SPEED;
            } else {
                xSpeed = -WALK_SPEED;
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
        // The direction flags are only stored here; moveXOnRail reads them on each movement step.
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
}
