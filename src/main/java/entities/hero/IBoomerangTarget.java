package entities.hero;

import com.badlogic.gdx.math.Vector2;

/**
 * Fixture user data that the boomerang can aim at and hit.
 */
public interface IBoomerangTarget {
	Vector2 getPosition();

	/**
	 * Called once per throw when the boomerang hits this target.
	 */
	void hit(Boomerang b);

	/**
	 * fromPosition is passed in, so whether a target can be aimed at may depend on where the throw
	 * starts.
	 */
	boolean isAimableAt(Vector2 fromPosition);
}
