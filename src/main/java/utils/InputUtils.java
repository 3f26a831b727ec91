package utils;

import com.badlogic.gdx.Gdx;

import java.util.HashMap;
import java.util.Map;

/**
 * Utils to fix shortcomings to GDX.
 *
 */
public class InputUtils {

    private static final Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();

    /**
     * Check if key is released. This is needed since typing should not be treated as a continuous sequence of key
     * presses. GDX does not make a difference between key hold and release on Input.isKeyPressed.
     *
     * @param key
     * @return true once after the key has been released
     */
    public static boolean isKeyReleased(int key) {


        // A key counts as released on the first call where it is up after a call that saw it down;
        // a press and release between two calls is missed.
        boolean released = true;

        if (Gdx.input.isKeyPressed(key)) {
            map.put(key, true);
            released = false;
        } else {
            if (map.get(key) != null) {
                map.remove(key);
            } else {
                // Key never seen pressed, so there is no release to report.
                released = false;
            }

        }

        return released;

    }

}
