/*
 * Circular zone that pulls the camera target in while active.
 */
package camera;

import com.badlogic.gdx.math.Vector2;

public interface IAttractor {
	float getFar();

	float getNear();

	Vector2 getPosition();

	boolean isActive();
}
