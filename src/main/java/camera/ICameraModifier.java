/*
 * Per-frame camera offset effect that Camera drops once it is finished.
 */
package camera;

import com.badlogic.gdx.graphics.OrthographicCamera;

public interface ICameraModifier {
	boolean isFinished();

	void modify(OrthographicCamera c, float dTime);
}
