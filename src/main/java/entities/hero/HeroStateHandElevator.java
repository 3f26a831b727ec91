/*
 * Lets the hero ride a HandElevator while actionB is held. Each update turns gravity off, faces
 * the hero toward the elevator, calls moveForward and copies the elevator's velocity onto the hero
 * body. update returns true once actionB is released, and onLeave calls letGo. The representation
 * shows the work animation while the elevator moves and the idle animation otherwise.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;

import entities.Entity;
import entities.HandElevator;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.DynamicVisualArea;
import utils.MySpriteBatch;

public class HeroStateHandElevator extends AdvancedWalkerState<Hero> {
    private final HeroRepresentation rep;
    private final HandElevator he;

    public HeroStateHandElevator(Hero h, HandElevator he) {
        super(h);
        this.he = he;
        rep = new HeroRepresentation();
    }

    @Override
    public void onEnter() {
        super.onEnter();
    }

    @Override
    public void onLeave() {
        super.onLeave();
        he.letGo();
    }

    @Override
    public boolean update(float dTime) {
        // Reapplied on every update rather than once on entry.
        getBody().setGravityScale(0);
        // Faces right when the elevator's x is greater than the hero's, left otherwise, including
        // when they are equal.
        e.getData().facingRight = he.getPosition().x > getPosition().x;
        he.moveForward();
        Vector2 heVel = he.getVelocity();
        // The hero's velocity is set, not added, so the hero moves exactly with the elevator.
        getBody().setLinearVelocity(heVel.x, heVel.y);
        // Returns true to end the state as soon as actionB is no longer held.
        return !e.actionB;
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
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);

            animator.draw(sb, getPP(getPosition().x, 0), getPP(getPosition().y, 8.6f), !e.getData().facingRight);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            Vector2 heVel = he.getVelocity();
            // Squared speed over 0.1 means speed over about 0.316, e.g. velocity (0.3,0) gives
            // 0.09 and shows idle.
            if (heVel.len2() > 0.1f) {
                animator.set("heroHandElevatorWork");
            } else {
                animator.set("heroHandElevatorIdle");
            }
            animator.update(dTime);
        }
    }

}
