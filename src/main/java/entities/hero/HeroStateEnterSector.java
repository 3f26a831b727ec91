/*
 * Moves the hero sideways at a fixed 4 units per second for one second, in the direction given by
 * toRight. While the state is active, gravity is off and the main fixture uses a filter whose mask
 * comes from Box2DUtils.getMask() with no arguments. onLeave restores the mask built from
 * Hero.DEFAULT_FC_MASK and a gravity scale of 1, so onEnter and onLeave must run in pairs. update
 * returns true once the timer finishes, and the representation plays heroRun flipped by toRight.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Filter;

import entities.Entity;
import entities.advancedWalker.AdvancedWalker;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.Box2DUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;
import utils.Timer;

public class HeroStateEnterSector extends AdvancedWalkerState<Hero>{
    private final HeroRepresentation rep;
    /**
     * Sets how long the forced walk lasts.
     */
    private final Timer enterSectorTimer = new Timer(1f);
    private final boolean toRight;
    public HeroStateEnterSector(Hero h, boolean toRight) {
        super(h);
        this.toRight = toRight;
        rep = new HeroRepresentation(h);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        Filter f = new Filter();
        // The category stays Hero; only the mask changes between onEnter and onLeave.
        f.categoryBits = Box2DUtils.getCategory(FC.Hero);
        f.maskBits = Box2DUtils.getMask();
        e.main.setFilterData(f);
        getBody().setGravityScale(0);
    }

    @Override
    public void onLeave() {
        super.onLeave();
        Filter f = new Filter();
        f.categoryBits = Box2DUtils.getCategory(FC.Hero);
        f.maskBits = Box2DUtils.getMask(Hero.DEFAULT_FC_MASK);
        e.main.setFilterData(f);
        getBody().setGravityScale(1);
    }

    @Override
    public boolean update(float dTime) {
        // Only x is overwritten each update; y keeps the current vertical speed, which gravity no
        // longer changes.
        Vector2 v = getBody().getLinearVelocity();
        v.x = toRight ? 4f : -4f;
        getBody().setLinearVelocity(v.x, v.y );
        enterSectorTimer.update(dTime);
        // True ends the state after one second of accumulated dTime.
        return enterSectorTimer.isFinished();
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
            // Flip follows toRight rather than facingRight, matching the forced direction.
            animator.draw(sb, getPP(getPosition().x, 0), getPP(getPosition().y, 8.6f), !toRight);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            animator.set("heroRun");
            animator.update(dTime);
        }
    }
}
