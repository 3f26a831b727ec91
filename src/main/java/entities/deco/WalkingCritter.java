/*
 * Animates a small decorative creature that paces left and right along its ground around the
 * position it was placed at. update runs a three-state machine. Idle waits on a timer and then
 * picks a direction; Left and Right move a shared offset along the ground tilt for one animation
 * length and then return to Idle. The representation reads the offset, facing and state to draw
 * the animation tilted and flipped, and it advances frames only while walking.
 */
package entities.deco;

import camera.Camera;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import entities.Entity;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import rail.RailCart;

import utils.Animator;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.Timer;

public class WalkingCritter extends Deco<WalkingCritter.WalkingCritterData> {
    /**
     * RANGE is how far offset.x may drift before Idle forces a walk back. SPEED is the distance
     * per second along the slope.
     */
    private static final float RANGE = 1.2f;
    private static final float SPEED = 0.8f;
    private static enum State {
        Idle, Left, Right
    }

    private State state = State.Idle;
    private final Vector2 center = new Vector2();
    private final Vector2 offset = new Vector2();
    private final Timer idleTimer = new Timer(1f);
    private final Timer walkTimer = new Timer(0f);
    private boolean facingRight = true;
    private final float tilt;

    public WalkingCritter(WalkingCritterData data) {
        super(data);

        // Tilt is in radians, a quarter of π. LeftSlope tilts by -π/4, and any ground other than
        // Even or LeftSlope tilts by +π/4.
        if (data.gt == RailCart.GroundType.Even) {
            tilt = 0f;
        } else if (data.gt == RailCart.GroundType.LeftSlope) {
            tilt = -0.7853982f;
        } else {
            tilt = 0.7853982f;
        }

        WalkingCritterRepresentation rep = new WalkingCritterRepresentation();
        setRepresentation(rep);
        center.set(data.position);
        // Each walk lasts one pass of the walking animation.
        walkTimer.reset(rep.animator.getLength());
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);

        switch (state) {
            case Idle: {
                idleTimer.update(dTime);

                if (idleTimer.isFinished()) {
                    // Only the x part of the offset is checked. Past RANGE the critter must head
                    // back; otherwise the direction is random. Because the check runs only between
                    // walks, the offset can pass RANGE by up to one walk.
                    float diff = offset.x;

                    if (diff > RANGE) {
                        state = State.Left;
                    } else if (diff < -RANGE) {
                        state = State.Right;
                    } else {
                        state = MathUtils.randomBoolean() ? State.Right : State.Left;
                    }

                    // The next pause lasts between 0.5 and 3.5 seconds.
                    idleTimer.reset(utils.MathUtils.randomFloat(0.5f, 3.5f));
                }

                break;
            }

            case Left: {
                // Steps along the slope: on Even ground tilt is 0, so each step is -SPEED*dTime in
                // x only.
                offset.add(-SPEED * (float) Math.cos(tilt) * dTime, -SPEED * (float) Math.sin(tilt) * dTime);
                facingRight = false;
                walkTimer.update(dTime);

                if (walkTimer.isFinished()) {
                    walkTimer.reset();
                    state = State.Idle;
                }

                break;
            }

            case Right: {
                offset.add(SPEED * (float) Math.cos(tilt) * dTime, SPEED * (float) Math.sin(tilt) * dTime);
                facingRight = true;
                walkTimer.update(dTime);

                if (walkTimer.isFinished()) {
                    walkTimer.reset();
                    state = State.Idle;
                }

                break;
            }
        }
    }

    public static class WalkingCritterData extends EntityData {
        @Attribute
        public final int index;
        @Attribute(required = false)
        public final RailCart.GroundType gt;

        public WalkingCritterData(@Element(name = "position") Vector2 position,
                                  @Attribute(name = "index") int index,
                                  @Attribute(name = "sid") long sid,
                                  @Attribute(name = "gt", required = false) RailCart.GroundType gt) {
            super(position, sid);

            this.index = index;

            // gt is optional in the XML. When it is absent it defaults to Even, which gives a tilt
            // of 0.
            if (gt == null) {
                this.gt = RailCart.GroundType.Even;
            } else {
                this.gt = gt;
            }
        }
    }

    private class WalkingCritterRepresentation extends Representation {
        private final Animator animator = new Animator();

        public WalkingCritterRepresentation() {
            visualArea = new StaticVisualArea(d.position, 1f, 2f);
            // index counts from zero but animation names count from 1, so index 0 loads
            // walkingCritter1.
            animator.set("walkingCritter" + (d.index + 1));
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);

            // Drawn at the placed position plus the walking offset, mirrored horizontally when
            // facing left and rotated by the ground tilt.
            animator.draw(sb, getPP(d.position.x + offset.x, animator.getWidth() / 2f),
                    getPP(d.position.y + offset.y, 4f), !facingRight, false, tilt);
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);

            // Frames advance only while walking; while idle the animation is reset.
            if (state != State.Idle) {
                animator.update(dTime);
            } else {
                animator.resetAnimation();
            }
        }
    }
}
