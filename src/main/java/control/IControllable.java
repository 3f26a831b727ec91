/*
 * Contract for entities Control drives: per-button pressed flags, a position, and start and end of
 * control notifications.
 */
package control;

import com.badlogic.gdx.math.Vector2;

public interface IControllable {
    void left(boolean pressed);
    void right(boolean pressed);
    void actionA(boolean pressed);
    void actionB(boolean pressed);
    Vector2 getPosition();
    void onControlStart();
    void onControlEnd();
}
