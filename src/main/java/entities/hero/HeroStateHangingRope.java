/*
 * Holds the hero on a HangingRope, snapped 0.44 to whichever side he was on, and slides him down
 * with speed growing 9 per second up to 6. Left or right moves him 0.88 to the other side once
 * both directions have been released since entering. Jump pushes him off the rope once jump has
 * been released since entering. The state also ends when he slides more than 1.3 below the rope's
 * low Y, or when his rail cart is attached or enters a rail. onEnter and onLeave pair the gravity
 * scale and the looping slide sound.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;

import entities.Entity;
import entities.HangingRope;
import entities.advancedWalker.AdvancedWalkerState;

import music.SoundManager;

import utils.Animator;
import utils.DynamicVisualArea;
import utils.MySpriteBatch;

public class HeroStateHangingRope extends AdvancedWalkerState<Hero> {
    private final HeroRepresentation rep;
    /**
     * Latches start false so a jump or direction held while grabbing the rope doesn't act until it
     * is released once.
     */
    private boolean canJumpOff = false;
    private boolean canSwitchSide = false;
    private final HangingRope r;
    /**
     * Grows by 9 per second from 0 and is capped at 6, e.g. 4.5 after 0.5 s, and 6 from about 0.67
     * s on.
     */
    private float downwardVelocity = 0;
    /**
     * Id of the looping slide sound, used to set its volume and to stop it in onLeave.
     */
    private long ropeSlideSoundID;

    public HeroStateHangingRope(Hero h, HangingRope r) {
        super(h);
        this.r = r;
        rep = new HeroRepresentation();

    }

    @Override
    public void onEnter() {
        super.onEnter();
        getBody().setGravityScale(0);
        getBody().setLinearVelocity(0, 0);
        // Started with 0 as its volume argument; each sliding update sets its volume to 1.
        ropeSlideSoundID = SoundManager.playOmnipresentSound("ropeSlide1", 0, true);
        e.getJumpEnergyTimer().setToZero();
        boolean onRightSide = e.getPosition().x > r.getPosition().x;
        Vector2 position = getPosition();
        if (onRightSide) {
            // Snaps to 0.44 from the rope's x on the hero's current side, keeping his height and
            // clearing rotation.
            getBody().setTransform(r.getPosition().x + 0.44f, position.y, 0);
        } else {
            getBody().setTransform(r.getPosition().x - 0.44f, position.y, 0);
        }
    }

    @Override
    public void onLeave() {
        super.onLeave();
        getBody().setGravityScale(1);
        SoundManager.stopSound("ropeSlide1", ropeSlideSoundID);
        // resetApex is called on every exit path, including jumping off.
        e.resetApex();

    }

    @Override
    public boolean update(float dTime) {
        if (!e.right && !e.left) {
            canSwitchSide = true;
        }
        if (!e.jump) {
            canJumpOff = true;
        }
        boolean onRightSide;
        if (e.getPosition().x > r.getPosition().x) {
            onRightSide = true;
        } else {
            onRightSide = false;
        }
        // The hero always faces the rope.
        if (onRightSide) {
            e.getData().facingRight = false;
        } else {
            e.getData().facingRight = true;
        }


        Vector2 position = getPosition();
        Vector2 velocity = e.getVelocity();


        // 0.88 is twice the side offset, e.g. rope x 10, hero at 9.56: pressing right moves him to
        // 10.44; holding jump blocks side switching.
        if (e.right && canSwitchSide && !e.jump) {
            if (!onRightSide) {
                getBody().setTransform(position.x + 0.88f, position.y, 0);

            }
        } else if (e.left && canSwitchSide && !e.jump) {
            if (onRightSide) {
                getBody().setTransform(position.x - 0.88f, position.y, 0);
            }
        }
        if (e.jump && canJumpOff) {
            if (!onRightSide) {
                // Jump velocity points away from the rope and slightly down, with facing set to
                // match.
                getBody().setLinearVelocity(-5f, -2);
                e.getData().facingRight = false;
            } else {
                getBody().setLinearVelocity(5f, -2);
                e.getData().facingRight = true;
            }
            return true;
        } else {
            downwardVelocity += 9f * dTime;
            downwardVelocity = Math.min(6, downwardVelocity);
            // Horizontal velocity is kept and vertical is replaced by the sliding speed.
            getBody().setLinearVelocity(velocity.x, -downwardVelocity);

            SoundManager.setVolume("ropeSlide1", ropeSlideSoundID, 1);
            // Leaves once the hero is more than 1.3 below the low Y, e.g. lowY 5 and y 3.6 give
            // 4.9 < 5.
            if (position.y + 1.3f < r.getLowY()) {
                return true;
            }
            // tryToEnterRail is called only when the cart is not already attached.
            if (getRailCart().isAttached() || getRailCart().tryToEnterRail()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public Entity.Representation getRepresentation() {
        return rep;
    }

    @Override
    public float getPriority() {
        return 0f;
    }


    private class HeroRepresentation extends Entity.Representation {
        private final Animator animator = new Animator();

        public HeroRepresentation() {
            visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return getPosition().y;
                }

                @Override
                public float getX() {
                    return getPosition().x;
                }
            }, 0.98f, 1.8f);
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);
            // Drawn in the front layer, with x offset 1 when facing right and 0 otherwise.
            animator.draw(sb, getPP(getPosition().x, e.getData().facingRight ? 1 : 0), getPP(getPosition().y, 8.6f), !e.getData().facingRight);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);

            animator.set("heroHangingRope");

            animator.update(dTime);
        }
    }

}
