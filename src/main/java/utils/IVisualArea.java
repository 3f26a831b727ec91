package utils;

/**
 * Helper interface to get a screen area offset by width and height
 *
 *
 */
public interface IVisualArea {

    /**
     * Get x coordinate in game coordinates.
     */
    float getX();

    /**
     * Get y coordinate in game coordinates.
     */
    float getY();

    /**
     * Get width.
     */

    float getW();

    /**
     * Get height.
     */
    float getH();

}
