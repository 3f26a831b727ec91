/*
 * Models a vertical gate that an actor raises by acting on a separate anchor; the gate then stays
 * open for a while and drops back under accelerating speed. The constructor builds a kinematic
 * gate body and a static anchor body carrying a small sensor, and registers a contact handler that
 * offers a ManualGateActionToken to actors touching that sensor. Other code drives the gate
 * through moveUp, hold and letFall. Each update plays sounds, sets the gate velocity from the
 * Movement state, and then re-derives that state from where the gate body actually is. The inner
 * representation reads the same state, speed and timer to draw the gate, rope, anchor and
 * highlight glow.
 */
package entities;

import camera.Camera;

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

import physics.SimpleActionTokenContactHandler;
import physics.Simulator;
import physics.userdata.GroundUserData;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;
import utils.Timer;

public class ManualGate extends Entity<ManualGate.ManualGateData> {

    /**
     * Serialized level data: besides the inherited position and sid it stores where the anchor
     * sits, and the constructor copies the passed vector's components into its own final field
     * rather than keeping the reference.
     */
    public static class ManualGateData extends EntityData {
        @Element
        private final Vector2 anchorPosition = new Vector2();

        public ManualGateData(@Element(name="position") Vector2 position,
                              @Attribute(name="sid") long sid,
                              @Element(name="anchorPosition") Vector2 anchorPosition) {
            super(position, sid);
            this.anchorPosition.set(anchorPosition);
        }
    }

    /**
     * Up and Hold last only one update unless reasserted, because the state switch in update turns
     * any gate lying between its closed and open heights into Falling. Fixed means fully open and
     * waiting on fixedTimer, and Down means resting closed.
     */
    private enum Movement {
        Up,
        Hold,
        Falling,
        Fixed,
        Down
    }

    /**
     * Falling speed grows by this much per unit of dTime, so after 0.5 of falling the gate moves
     * down at 9; opening uses the constant OPEN_SPEED instead.
     */
    private static final float FALL_ACCEL = 18f;
    private static final float OPEN_SPEED = 2f;

    private final Body gateBody;
    private final Body anchorBody;
    private final SimpleActionTokenContactHandler atch;

    private final Vector2 gateBodyOpenPos = new Vector2();
    private final Vector2 gateBodyClosedPos = new Vector2();
    private final Vector2 gateBodyPos = new Vector2();
    private final Vector2 anchorBodyPos = new Vector2();
    /**
     * Current vertical speed magnitude, shared by the falling acceleration and the rope animation,
     * which advances by speed times dTime.
     */
    private float speed = 0f;

    private Movement movement = Movement.Down;

    /**
     * Counts only while the gate is Fixed; when it finishes the gate starts Falling and the timer
     * is reset.
     */
    private final Timer fixedTimer = new Timer(10f);

    /**
     * Holds -1 while no gate sound is running, so each open or close sound is started once per
     * movement rather than on every update.
     */
    private long soundID = -1;

    public ManualGate(ManualGateData data) {
        super(data, null);
        // The open position is 2.5 above the placed position, which itself serves as the closed
        // position.
        gateBodyOpenPos.set(data.position.x, data.position.y + 2.5f);
        gateBodyClosedPos.set(data.position.x, data.position.y);
        // The anchor body sits 0.5 below the stored anchor position.
        anchorBodyPos.set(data.anchorPosition.x, data.anchorPosition.y - .5f);
        setRepresentation(new ManualGateRepresentation());

        // Kinematic, so update can drive it purely through velocity and setTransform while it
        // still blocks heroes, wisps, enemies and boomerangs.
        gateBody = Box2DUtils.createBody(gateBodyClosedPos, BodyDef.BodyType.KinematicBody, 0f, true);
        Box2DUtils.createPolygonFixture(gateBody, 0.2f, 3f, new Vector2(), 0f, 0f, FC.Solid,
                new FC[]{FC.Hero, FC.Wisp, FC.Enemy, FC.Boomerang}, false, new GroundUserData() {});

        anchorBody = Box2DUtils.createBody(anchorBodyPos, BodyDef.BodyType.StaticBody, 0f, true);
        // Sensor fixture that reacts only to the hero; it is the fixture the action handler below
        // watches.
        Fixture sensor = Box2DUtils.createCircleFixture(anchorBody, 0.1f, new Vector2(), 0f, 0f, FC.Enemy,
                new FC[]{ FC.Hero }, true, this);

        IActor.IActionToken actionToken = new ManualGateActionToken(this);
        // The returned handler is kept so update can advance it and the representation can read
        // its highlight state.
        atch = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(sensor, IActor.class, actionToken));
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody, 0f, true);
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);

        atch.update(dTime);
        // The position is sampled once here, before any velocity change, and both the physics
        // branch and the state switch below work from this snapshot.
        gateBodyPos.set(gateBody.getPosition());

        //sound handling
        if (movement == Movement.Up && soundID == -1)
            soundID = SoundManager.playSound("manualGateOpen", 1f, d.position, true);
        else if (movement == Movement.Falling && soundID == -1)
            soundID = SoundManager.playSound("manualGateClose", 1f, d.position);
        else if (soundID != -1 && (movement == Movement.Fixed || movement == Movement.Down)) {
            // Both names are stopped because soundID does not record which of the two sounds was
            // started.
            SoundManager.stopSound("manualGateOpen");
            SoundManager.stopSound("manualGateClose");
            soundID = -1;
        }

        //physics
        if (movement == Movement.Up) {
            // Opening moves the gate up at OPEN_SPEED until the snapshot reaches the open height,
            // then snaps it exactly there to remove any overshoot from the last step and marks it
            // Fixed.
            float dy = gateBodyOpenPos.y - gateBodyPos.y;
            if (dy > 0f) {
                speed = OPEN_SPEED;
                gateBody.setLinearVelocity(0f, OPEN_SPEED);
            }
            else {
                speed = 0f;
                gateBody.setLinearVelocity(0f, 0f);
                gateBody.setTransform(gateBodyOpenPos, 0f);
                movement = Movement.Fixed;
            }
        }
        else if (movement == Movement.Falling) {
            // dy is the height above the closed position; speed accumulates on each update, so the
            // drop accelerates.
            float dy = gateBodyPos.y - gateBodyClosedPos.y;
            if (dy > 0f) {
                speed += FALL_ACCEL * dTime;
                gateBody.setLinearVelocity(0, -speed);
            }
            else {
                speed = 0f;
                // A particle is spawned 1.4 below the closed position only when the gate ended
                // strictly below the closed height; landing exactly on it produces none.
                if (dy < 0)
                    SL.get(ParticleManager.class).add("manualGateSmash1", gateBodyClosedPos.x, gateBodyClosedPos.y - 1.4f);
                gateBody.setLinearVelocity(0f, 0f);
                // Snapping back to the closed position undoes any overshoot from the last step.
                gateBody.setTransform(gateBodyClosedPos, 0f);
                movement = Movement.Down;
            }
        }
        else if (movement == Movement.Hold || movement == Movement.Fixed || movement == Movement.Down) {
            // Resting states clear any velocity left over from an earlier branch.
            gateBody.setLinearVelocity(0f, 0f);
            speed = 0f;
        }

        //movement state switch
        float dyOpen = gateBodyOpenPos.y - gateBodyPos.y;
        // The state is re-derived from the snapshot: at or above the open height the gate is
        // Fixed, at or below the closed height Down, and anywhere in between Falling. A Falling
        // gate stays Falling here even at either end, because only the physics branch above ends a
        // fall. For example, after one moveUp and an update at height 1.0 of 2.5, the state
        // becomes Falling unless moveUp is called again first.
        float dyClosed = gateBodyPos.y - gateBodyClosedPos.y;
        if (dyOpen <= 0f && movement != Movement.Falling)
            movement = Movement.Fixed;
        else if (dyClosed <= 0f && movement != Movement.Falling)
            movement = Movement.Down;
        else
            movement = Movement.Falling;

        //fixed -> down timer handling
        if (movement == Movement.Fixed) {
            // This runs after the switch, so the countdown advances only in updates that end in
            // the Fixed state.
            fixedTimer.update(dTime);
            if (fixedTimer.isFinished()) {
                movement = Movement.Falling;
                fixedTimer.reset();
            }
        }
    }

    @Override
    public void destroy(boolean silent) {
        // The gate and anchor bodies are separate from the base entity body and must be destroyed
        // here as well.
        super.destroy(silent);
        SL.get(Simulator.class).destroyBody(gateBody, silent);
        SL.get(Simulator.class).destroyBody(anchorBody, silent);
    }

    @Override
    public boolean isDead() {
        return false;
    }

    public Vector2 getVelocity() {
        // Returns the gate body's velocity, which update sets directly each frame.
        return gateBody.getLinearVelocity();
    }

    @Override
    public void move_(float dx, float dy) {
        super.move_(dx, dy);
        // Keeps the saved anchor in step with the entity when it is moved, so the stored level
        // data shifts together.
        d.anchorPosition.add(dx, dy);
    }

    public void moveUp() {
        // Must be called before every update for the gate to keep rising, since the state switch
        // otherwise turns Up into Falling.
        movement = Movement.Up;
    }

    public void hold() {
        // Like moveUp, this lasts only one update unless repeated; while held, the gate keeps
        // still.
        movement = Movement.Hold;
    }

    public Vector2 getAnchorPosition() {
        return anchorBodyPos;
    }

    public void letFall() {
        // Starts a fall from wherever the gate is; update ends the fall at the closed position.
        movement = Movement.Falling;
    }

    public boolean isFullyUp() {
        // True only once the gate has reached the open height and has not yet begun falling.
        return movement == Movement.Fixed;
    }

    public boolean isFullyDown() {
        return movement == Movement.Down;
    }

    private class ManualGateRepresentation extends Representation {

        //rendering
        private final TextureRegion gate;
        private final TextureRegion glow;
        private final TextureRegion anchor;
        private final Animator rope;

        public ManualGateRepresentation() {
            gate = TextureLoader.loadPacked("entities", "manualGate");
            glow = TextureLoader.loadPacked("entities", "manualGateAnchorGlow");
            anchor = TextureLoader.loadPacked("entities", "manualGateAnchor");
            rope = new Animator();

            // The visible area spans the gate-to-anchor distance scaled by 8 plus a margin, so an
            // anchor body 3 to the right and 4 above the gate gives 48 by 40.
            float width = Math.abs(anchorBodyPos.x - d.position.x)*8f + 24f;
            float height = Math.abs(anchorBodyPos.y - d.position.y)*8f + 8f;
            visualArea = new StaticVisualArea(d.position, width, height);
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);

            float offsetX = -2f;
            // During the first 1.5 of the Fixed wait, the gate is nudged by 1 over the zoom factor
            // on every other 1/30 step of the timer, which makes it shake after locking open.
            if (movement == Movement.Fixed && fixedTimer.time < 1.5f && (int)(fixedTimer.time*30)%2 == 1)
                offsetX += 1f / c.getZoomfactor();
            DrawUtils.draw(sb, gate, getPP(gateBodyPos.x, offsetX), getPP(gateBodyPos.y, -12f));
            // Eight rope segments are stacked upward from the anchor, 4 apart.
            for (int i = 0; i < 8; i++)
                rope.draw(sb, getPP(anchorBodyPos.x, 0f), getPP(anchorBodyPos.y, -6f) + i*4);
            DrawUtils.draw(sb, anchor, getPP(anchorBodyPos.x, -4f), getPP(anchorBodyPos.y, -9f));
            // The glow's alpha follows the handler's highlight percentage, and the color is reset
            // to white afterwards so later draws are not tinted.
            if (atch.isHighlighted()) {
                sb.setColor(1f, 1f, 1f, atch.getHighlightPercentage());
                DrawUtils.draw(sb, glow, getPP(anchorBodyPos.x, -7f), getPP(anchorBodyPos.y, -12f));
                sb.setColor(Color.WHITE);
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);

            // Only Falling plays the rope downwards; Up and every other state use the up
            // animation.
            if (movement == Movement.Falling)
                rope.set("handElevatorRopeDown");
            else if (movement == Movement.Up)
                rope.set("handElevatorRopeUp");
            else
                rope.set("handElevatorRopeUp");
            // Advancing by speed times dTime freezes the rope whenever speed is 0 and runs it
            // faster as the fall accelerates.
            rope.update(speed*dTime);
        }
    }

    /**
     * Token offered through the anchor sensor's contact handler, carrying this gate as its source.
     */
    public class ManualGateActionToken implements IActor.IActionToken {

        public final ManualGate source;

        public ManualGateActionToken(ManualGate source) {
            this.source = source;
        }

        @Override
        public boolean canBeActedOn(IActor actor) {
            // No condition applies, so any actor may act on the gate.
            return true;
        }
    }
}
