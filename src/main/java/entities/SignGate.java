/*
 * Models a gate that stays shut until the hero has collected a particular sign, then sinks into
 * the ground. A kinematic body carries a solid block that stops the hero and boomerangs, plus a
 * thin hero-only sensor that exposes a SignGateActionToken through an action-token contact
 * handler. A StateMachine moves from "closed" through the timed "opening" state (smoke, sound,
 * camera shake, falling debris) to "open". The "open" state snaps the body to the lowered
 * position. The nested representation draws the gate, its sign and the glow, and draws the base in
 * front so the sinking gate slides behind it.
 */
package entities;

import camera.Camera;
import camera.CameraModifierShake;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import music.SoundManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import persistence.player.SaveManager;

import physics.ActionTokenContactHandler;
import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class SignGate extends Entity<SignGate.SignGateData> {
    /**
     * Body dimensions in world units; HEIGHT is also exactly how far the gate drops when it opens.
     */
    private static final float WIDTH = 2;
    private static final float HEIGHT = 7;
    /**
     * Length in seconds of the "opening" state; the gate only moves during its second half.
     */
    private static final float OPEN_TIME = 5;
    private final StateMachine sm = new StateMachine();
    private final Vector2 startPosition = new Vector2();
    private final Vector2 endPosition = new Vector2();
    /**
     * Highlight and interaction handler for the sensor below; update() must tick it every frame.
     */
    private final ActionTokenContactHandler atch;

    public SignGate(SignGate.SignGateData data) {
        super(data, null);
        startPosition.set(data.position);
        // The open position sits one full gate height below the spawn point, so the gate ends up
        // fully sunk.
        endPosition.set(data.position.x, data.position.y - HEIGHT);
        setRepresentation(new SignGateRepresentation());
        // Solid collision block blocking the hero and boomerangs, centred on the body.
        Box2DUtils.createPolygonFixture(body, WIDTH, HEIGHT, new Vector2(), 0, 0, FC.Neutral, new FC[]{
                FC.Hero, FC.Boomerang
        }, false, this);

        // Thin hero-only sensor 1.3 units wider than the gate, 3 units below centre, used as the
        // zone in which the hero can interact with the gate.
        Fixture sensor = Box2DUtils.createPolygonFixture(body, WIDTH + 1.3f, 0.1f, new Vector2(0, -3), 0, 0, FC.Neutral, new FC[]{
                FC.Hero
        }, true, this);

        this.atch = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(sensor, IActor.class, new SignGateActionToken(this)));

        // define states
        sm.addState("closed", new StateMachine.BaseState());
        sm.addState("opening", new StateMachine.TimedState(OPEN_TIME, "open") {
            @Override
            public void onEnter(Object payload) {
                SL.get(ParticleManager.class).add("stoneGateSmoke1", data.position.x, data.position.y - 3.3f);
                SoundManager.playSound("lbigGateOpen", 1, data.position);
                Camera.addModifier(new CameraModifierShake(5.5f, 1.5f, 0.5f, 0.7f));
            }

            @Override
            public String onUpdate(float dTime) {
                // Debris on the left uses this rotation; debris on the right uses pi, which
                // mirrors it.
                final float rotation = 0;
                final float per = this.percentageFinished();
                // For the first half the gate only shakes. In the second half it drops 7 units
                // over 2.5 seconds, a speed of 2.8 units per second, which covers exactly start to
                // end.
                if (per > 0.5f)
                    body.setLinearVelocity(0, -(startPosition.y - endPosition.y) / (OPEN_TIME / 2));
                else
                    body.setLinearVelocity(0, 0);

                // The threshold climbs from -1 at the start to 1 at the end. For example, at 75%
                // it is 0.5, so debris spawns less and less as the gate finishes sinking.
                if (MathUtils.randomFloat() > (per - 0.5f) * 2) {
                    boolean right = MathUtils.randomBool();
                    float x = data.position.x + (right ? MathUtils.randomFloat(0, 1) : -MathUtils.randomFloat(0, 1));
                    // Debris height is picked between the gate's top and the span still left down
                    // to endPosition.
                    float y = data.position.y + HEIGHT / 2 - MathUtils.randomFloat() * (data.position.y - endPosition.y);
                    SL.get(ParticleManager.class).add("stoneGate1", x, y, right ? 3.1415927f : rotation);
                }
                return null;
            }
        });
        // Entering "open" removes any position drift left by the velocity-driven slide, and stops
        // the body.
        sm.addState("open", new StateMachine.BaseState() {
            @Override
            public void onEnter(Object payload) {
                moveToOpenPosition();
            }
        });

        // Starts shut; only open() leaves this state, since no state goes back to "closed".
        sm.setState("closed");
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
        sm.update(dTime);
        atch.update(dTime);
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody);
    }

    @Override
    public void destroy(boolean silent) {
        super.destroy(silent);
    }

    @Override
    public boolean isDead() {
        // The gate is never reported dead, so it stays in the world after opening.
        return false;
    }

    @Override
    public int getZ() {
        return 10;
    }

    /**
     * Silent opening jumps straight to "open" with no effects, e.g. when restoring an already
     * opened gate; otherwise the full animated sequence runs.
     */
    public void open(boolean silently) {
        if (silently) {
            sm.setState("open");
        } else
            sm.setState("opening");
    }

    private void moveToOpenPosition() {
        body.setTransform(endPosition, 0);
        body.setLinearVelocity(0, 0);
    }

    private class SignGateRepresentation extends Representation {
        private final TextureRegion gate = TextureLoader.loadPacked("entities", "stoneGate");
        private final TextureRegion base = TextureLoader.loadPacked("entities", "stoneGateBase");
        private final TextureRegion sign;
        private final TextureRegion signGlow;

        public SignGateRepresentation() {
            super();
            this.visualArea = new StaticVisualArea(d.position, WIDTH + 1, HEIGHT + 1);
            // Sign textures are numbered from 1, while requiredSign is zero-based.
            sign = TextureLoader.loadPacked("entities", "sign" + (d.requiredSign + 1));
            signGlow = TextureLoader.loadPacked("entities", "signGlow" + (d.requiredSign + 1));
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
            // While opening, the drawing jitters up to one unit sideways each frame to sell the
            // shake.
            float shakeDX = sm.isActive("opening") ? MathUtils.randomFloat(-1, 1) : 0;
            float px = getPP(d.position.x, -11 + shakeDX), py = getPP(d.position.y, -31);
            DrawUtils.draw(sb, gate, px, py);
            DrawUtils.draw(sb, sign, px - 1, py + 22);

            // The glow fades with the hero's highlight only while closed; once opening or open it
            // is drawn at full strength.
            float p = sm.isActive("closed") ? atch.getHighlightPercentage() : 1;
            if (p > 0) {
                sb.setColor(1, 1, 1, p);
                DrawUtils.draw(sb, signGlow, px - 1, py + 22);
                sb.setColor(Color.WHITE);
            }
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);
            // The base is anchored to startPosition in the front layer, so it stays put and hides
            // the gate as it sinks.
            DrawUtils.draw(sb, base, getPP(startPosition.x, -11), getPP(startPosition.y, -34));
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
        }
    }

    public class SignGateActionToken implements IActor.IActionToken {
        public final SignGate source;

        public SignGateActionToken(SignGate source) {
            this.source = source;
        }

        @Override
        public boolean canBeActedOn(IActor actor) {
            // Interaction is only offered while the gate is shut and the save data shows the
            // matching sign collected.
            return sm.isActive("closed") && SaveManager.isSignCollected(d.requiredSign);
        }
    }

    public static class SignGateData extends EntityData {
        @Attribute
        public final int requiredSign;

        public SignGateData(@Element(name = "position") Vector2 position,
                            @Attribute(name = "sid") long sid,
                            @Attribute(name = "requiredSign") int requiredSign) {
            super(position, sid);
            this.requiredSign = requiredSign;
        }
    }
}
