/*
 * Hangs the hero beneath a taut rope. onEnter turns off gravity, stops the body, snaps it 0.9
 * below the rope and empties the jump energy timer. Each update sets horizontal speed to a fixed 5
 * in the pressed direction, or to 0, with no vertical motion. The state ends when the hero passes
 * either rope end, or presses jump after having released it. onLeave restores gravity and starts a
 * slow fall.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;

import entities.Entity;
import entities.TautRope;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.DynamicVisualArea;
import utils.MySpriteBatch;

public class HeroStateTautRope extends AdvancedWalkerState<Hero> {

	private final TautRope tautRope;
	/**
	 * Set once jump is seen released, so a jump still held on entering does not drop the hero at
	 * once.
	 */
	private boolean canJumpOff = false;
	private final HeroRepresentation rep;

	public HeroStateTautRope(Hero h, TautRope tautRope) {
		super(h);
		this.tautRope = tautRope;
		rep = new HeroRepresentation();
	}

	@Override
	public void onEnter() {
		super.onEnter();
		getBody().setGravityScale(0);
		getBody().setLinearVelocity(0, 0);
		getBody().setTransform(getPosition().x, tautRope.getPosition().y - 0.9f, 0);
		e.getJumpEnergyTimer().setToZero();
	}

	@Override
	public void onLeave() {
		super.onLeave();
		getBody().setGravityScale(1);
		// Starts the fall at -1 while keeping the horizontal speed.
		getBody().setLinearVelocity(getBody().getLinearVelocity().x, -1);
		e.resetApex();
	}

	@Override
	public boolean update(float dTime) {
		if (!e.jump) {
			canJumpOff = true;
		}
		if (e.right) {
			getBody().setLinearVelocity(5, 0);
			e.getData().facingRight = true;
		} else if (e.left) {
			getBody().setLinearVelocity(-5, 0);
			e.getData().facingRight = false;
		} else {
			getBody().setLinearVelocity(0, 0);
		}
		Vector2 position = getPosition();
        // Example: with the ends at 2 and 10, x = 10.5 ends the state, while x = 6 ends it only if
        // jump is pressed after a release.
        return position.x > tautRope.getRightEnd() ? true : position.x < tautRope.getLeftEnd()
				? true         // over
				: e.jump && canJumpOff;
	}

	@Override
	public Entity.Representation getRepresentation() {
		return rep;
	}

	@Override
	public float getPriority() {
		return 1;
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
			Vector2 position = getPosition();
			// Drawn in the front layer, with an x offset of 1 when facing right and 0 when facing
			// left.
			animator.draw(sb, getPP(position.x, e.getData().facingRight ? 1 : 0), getPP(position.y, 7.6f), !e.getData().facingRight);
        }

		@Override
		public void update(float dTime) {
			super.update(dTime);
        	// Any nonzero horizontal speed selects the moving animation.
        	if (Math.abs(e.getVelocity().x) > 0) {
				animator.set("heroTautRopeMoving");
			} else {
				animator.set("heroTautRopeIdle");
			}
			animator.update(dTime);
		}

	}

}
