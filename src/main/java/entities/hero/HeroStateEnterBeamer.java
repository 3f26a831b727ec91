/*
 * Walks the hero into a beamer and hands them to a target chooser through a fixed sequence kept in
 * the state field. It runs horizontally until the hero's x is within 0.05 of the beamer's, opens
 * the beamer, waits 0.5 s, pauses light 0 and closes the beamer, then waits 1.5 s. It then leaves
 * any attached rail and calls chooseBeamTargetCB with the hero and the beamer. Each update handles
 * one step, and the step changes only forward. update returns true only on the frame the callback
 * runs. The representation reads the same state field to choose between the walk and idle
 * animations.
 */
package entities.hero;

import camera.Camera;

import darkness.Darkness;

import entities.Beamer;
import entities.Entity;
import entities.advancedWalker.AdvancedWalker;
import entities.advancedWalker.AdvancedWalkerState;

import servicelocator.SL;

import utils.Animator;
import utils.DynamicVisualArea;
import utils.MySpriteBatch;
import utils.Timer;

public class HeroStateEnterBeamer extends AdvancedWalkerState<Hero> {
    private final HeroRepresentation rep;
    private final Timer enteringTimer = new Timer(0.5f);
    private final Timer choosingTimer = new Timer(1.5f);
    /**
     * Starts at RunningToDoor and only moves forward through the enum order.
     */
    private State state = State.RunningToDoor;
    private final Hero.IChooseBeamTargetCB chooseBeamTargetCB;
    private final Beamer beamer;

    private enum State {
        RunningToDoor, OpeningDoor, Entering, ClosingDoor, Choosing
    }

    public HeroStateEnterBeamer(Hero h, Hero.IChooseBeamTargetCB chooseBeamTargetCB, Beamer beamer) {
        super(h);
        this.chooseBeamTargetCB = chooseBeamTargetCB;
        rep = new HeroRepresentation(h);
        this.beamer = beamer;
    }

    @Override
    public void onEnter() {
        super.onEnter();
    }

    @Override
    public boolean update(float dTime) {
        switch (state) {
            case RunningToDoor:
                final float moveSpeed = 4;

                // Negative diff means the hero is left of the beamer, so he moves right, e.g. hero
                // x 2, beamer x 5: diff -3, velocity (4,0), facing right.
                float diff = e.getPosition().x - beamer.getPosition().x;
                if (Math.abs(diff) < 0.05f) {
                    // Vertical velocity is zeroed as well, both on arrival and while running.
                    getBody().setLinearVelocity(0, 0);
                    state = State.OpeningDoor;
                } else if (diff < 0) {
                    getBody().setLinearVelocity(moveSpeed, 0);
                    e.getData().facingRight = true;
                } else {
                    getBody().setLinearVelocity(-moveSpeed, 0);
                    e.getData().facingRight = false;
                }
                break;
            case OpeningDoor:
                // Opening takes a single update before the entering timer starts.
                beamer.open();
                state = State.Entering;
                break;
            case Entering:
                enteringTimer.update(dTime);
                if (enteringTimer.isFinished()) {
                    state = State.ClosingDoor;
                }
                break;
            case ClosingDoor:
                // Light 0 is paused before the door closes with true passed to close.
                SL.get(Darkness.class).pauseLight(0);
                beamer.close(true);
                state = State.Choosing;
                break;
            case Choosing:
                choosingTimer.update(dTime);
                if (choosingTimer.isFinished()) {
                    // The rail is left before the callback, so the hero is detached when the
                    // target is chosen.
                    if (getRailCart().isAttached()) {
                        getRailCart().leaveRail();
                    }
                    chooseBeamTargetCB.choose(e, beamer);
                    // Ends this state; the Choosing step never advances further.
                    return true;
                }
                break;

        }
        return false;
    }

    @Override
    public Entity.Representation getRepresentation() {
        return rep;
    }

    @Override
    public float getPriority() {
        return 90f;
    }


    private class HeroRepresentation extends Entity.Representation {
        private final Animator animator = new Animator();

        public HeroRepresentation(AdvancedWalker<?> aw) {
            // The visual area re-reads the hero's position on every query, with sizes 0.98 and
            // 1.8.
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
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
            // Drawn with pixel offsets 0 and 8.6 and flipped while facing left.
            animator.draw(sb, getPP(getPosition().x, 0), getPP(getPosition().y, 8.6f), !e.getData().facingRight);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            // Walks only during the approach; every later step shows idle.
            if (state == State.RunningToDoor) {
                animator.set("heroWalk");
            } else {
                animator.set("heroIdle");
            }
            animator.update(dTime);
        }
    }
}
