package entities;

import com.badlogic.gdx.math.Vector2;

/**
 * An entity that can show speech bubbles.
 */
public interface ISpeaker {
	/**
	 * Where the tip of the speech bubble points to, in world coordinates.
	 */
	Vector2 getSpeechbubbleTip();

	/**
	 * Reported apart from the tip, because the tip alone does not say which way the speaker faces.
	 */
	boolean isFacingRight();
}
