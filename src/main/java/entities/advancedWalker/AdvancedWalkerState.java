package entities.advancedWalker;

import camera.ICenterOfAttention;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import entities.Entity;

import rail.RailCart;

/**
 * A special behaviour of a walker. While it is active the walker leaves movement and drawing to
 * it; a state with a higher priority replaces it.
 */
public abstract class AdvancedWalkerState<E extends AdvancedWalker<?>> {
	protected final E e;
	/**
	 * True between onEnter and onLeave.
	 */
	protected boolean isEnabled = false;

	public AdvancedWalkerState(E e) {
		this.e = e;
	}

	/**
	 * Subclasses that override onEnter or onLeave must call super to keep isEnabled right.
	 */
	public void onEnter() {
		isEnabled = true;
	}

	public void onLeave() {
		isEnabled = false;
	}

	/**
	 * @return true when the state is finished, so the walker leaves it
	 */
	public abstract boolean update(float dTime);

	/**
	 * tryToEnterState compares this with strictly greater, so an equal priority never replaces the
	 * active state.
	 */
	public abstract float getPriority();

	/**
	 * @return the representation drawn instead of the walker's, or null to keep the walker's
	 */
	public Entity.Representation getRepresentation() {
		return null;
	}

	/**
	 * These defaults leave the camera as for normal walking: Platformer style, zoom offset 0,
	 * multiplicator 1, speed 1.
	 */
	public ICenterOfAttention.CameraStyle getCameraStyle() {
		return ICenterOfAttention.CameraStyle.Platformer;
	}

	public float getZoomOffset() {
		return 0;
	}

	public float getZoomMultiplicator() {
		return 1;
	}

	public float getZoomSpeed() {
		return 1;
	}

	public Body getBody() {
		return e.getBody();
	}

	public RailCart getRailCart() {
		return e.getRailCart();
	}

	public Vector2 getPosition() {
		return e.getPosition();
	}

	public Vector2 getRelativeVelocity() {
		return e.getRelativeVelocity();
	}
}
