package particles;

import com.badlogic.gdx.physics.box2d.Fixture;

/**
 * Decides for each fixture whether particles collide with it.
 */
public interface CollideWithCallback {
	/**
	 * @return true if particles should collide with this fixture
	 */
	boolean collide(Fixture f);
}
