/*
 * A short-lived smoke puff that stays hidden until show places it, restarts its animation and
 * rearms a one-second timer whose callback hides it again. Drawing and updating do nothing while
 * hidden, so the timer only runs while a puff is visible.
 */
package entities.deco;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;

import utils.Animator;
import utils.MySpriteBatch;
import utils.Timer;

public class Dust {
    private final Vector2 position = new Vector2();
    private boolean hidden = true;
    private final Animator animation = new Animator();
    private final Timer ttlTimer = new Timer(1f, new Timer.Delegate() {
        @Override
        public void fire(Timer t) {
            hidden = true;
        }
    });
    private final boolean flippedX;

    public Dust(final boolean _flippedX) {
        flippedX = _flippedX;
        animation.set("dustSmoke1");
    }

    public void show(final Vector2 position) {
        this.position.set(position);
        hidden = false;
        ttlTimer.reset();
        animation.resetAnimation();
    }

    public void draw(final MySpriteBatch sb, final Camera c) {
        if (!hidden) {
            // Positions are scaled by 8 from world units to draw coordinates; the mirror flag is
            // fixed at construction.
            animation.draw(sb, position.x * 8f, position.y * 8f, flippedX);
        }
    }

    public void update(final float dTime) {
        if (!hidden) {
            animation.update(dTime);
            ttlTimer.update(dTime);
        }
    }

}
