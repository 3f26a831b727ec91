/*
 * What the camera follows: Camera reads its position, velocity, style and zoom settings each
 * update, and drops it once dead.
 */
package camera;

import com.badlogic.gdx.math.Vector2;

import music.MusicChoice;

public interface ICenterOfAttention {
	enum CameraStyle {
		Platformer,
		VelocityBased,
		Simple
	}

	CameraStyle getCameraStyle();

	Vector2 getCenterPosition();

	MusicChoice getMusicChoice();

	Vector2 getVelocity();

	float getZoomMultiplicator();

	float getZoomOffset();

	float getZoomSpeed();

	boolean isDead();
}
